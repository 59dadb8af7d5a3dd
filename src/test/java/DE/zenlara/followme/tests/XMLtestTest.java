/*
 * Runs XMLtest in a child JVM on the sample index with index.xsl and reads its stdout. On success
 * the test expects exit code 0 and HTML that still holds the $ placeholders. On a missing input
 * file it expects exit code 1.
 */
package DE.zenlara.followme.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** XMLtest run as the README says, in a JVM of its own. */
public class XMLtestTest {

    private static Process run(String xml) throws Exception {
	String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
		"DE.zenlara.followme.tests.XMLtest", xml, "conf/OrclDir/index.xsl")
	    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }

    @Test(timeout = 60000)
    public void printsTheSampleAsHtmlAndExitsOneOnAMissingFile() throws Exception {
	Process p = run("conf/OrclDir/index.xml");
	InputStream in = p.getInputStream();
	// All of stdout is read before waitFor, so the child cannot block on a full output pipe.
	String html = new String(in.readAllBytes(), "UTF-8");
	assertTrue(p.waitFor(30, TimeUnit.SECONDS));
	assertEquals(0, p.exitValue());
	assertTrue(html, html.startsWith("<HTML>") && html.trim().endsWith("</HTML>"));
	// XMLtest leaves $TickerSymbol and $Value as they are, unlike the devices' converter.
	assertTrue(html, html.contains("<B>$TickerSymbol</B> stands at $Value"));
	assertTrue(html, html.contains("<TR><TD>Monday: </TD><TD>24.80</TD></TR>"));
	assertTrue(html, html.contains("<A HREF=\"more.xml\">More about this share</A>"));
	assertTrue(html, html.contains("<A HREF=\"close\">Close</A>"));

	p = run("conf/OrclDir/missing.xml");
	// Drains stdout so that the failing run can exit.
	p.getInputStream().readAllBytes();
	assertTrue(p.waitFor(30, TimeUnit.SECONDS));
	assertEquals(1, p.exitValue());
    }
}
