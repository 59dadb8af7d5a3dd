/*
 * Runs XMLXSLconverter on Orcl's index document from conf/OrclDir in three modes: no mode, "text"
 * and "shorttext". For each mode it checks the MIME type and content. The text output must keep
 * every line within 70 characters and carry the note in exactly two lines. The shorttext output
 * must be the single SMS line. A document that is HTML rather than XML must be refused.
 */
package DE.zenlara.followme.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.MimeTypeNotSupported;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import org.junit.BeforeClass;
import org.junit.Test;

/** The converter as the devices use it, on Orcl's index document (MyDoc2 over conf/OrclDir). */
public class XMLXSLconverterOnMyDoc2Test {

    @BeforeClass
    public static void docDir() {
	// A relative path, so the tests must run from the project root; it ends with "/".
	Orcl.DocDir = "conf/OrclDir/";
    }

    private static String convert(String mode, String type) throws Exception {
	XMLXSLconverter converter = new XMLXSLconverter(mode);
	ExternalRepresentation r = converter.convert(new MyDoc2("", true));
	assertEquals(type, r.getMimeType().toString());
	// Decoded as ISO-8859-1, so every byte maps to exactly one character.
	return new String(r.getInputStream().readAllBytes(), "ISO-8859-1");
    }

    @Test(timeout = 30000)
    public void htmlTextAndShortText() throws Exception {
	String html = convert(null, "text/html");
	assertTrue(html, html.contains("<B>Orcl (mock-up)</B> stands at 25.23423"));
	assertTrue(html, html.contains("<A HREF=\"more.xml\">"));
	assertTrue(html, html.trim().endsWith("</HTML>"));

	String text = convert("text", "text/plain");
	assertTrue(text, text.contains("Orcl (mock-up) stands at 25.23423"));
	assertTrue(text, text.contains("\nMonday: 24.80"));
	String[] lines = text.split("\n");
	int noteLines = 0;
	for (int i = 0; i < lines.length; i++) {
	    // Trailing spaces are ignored, and every other character counts toward the 70.
	    assertTrue(lines[i], lines[i].stripTrailing().length() <= 70);
	    if (lines[i].contains("Prices") || lines[i].contains("FollowMe."))
		noteLines++;
	}
	// Exactly two lines may hold the note text; more or fewer means the note was wrapped
	// differently.
	assertEquals(text, 2, noteLines);

	// the shorttext rules beat the rules without a mode: one line for the SMS
	assertEquals("Orcl (mock-up) stands at 25.23423", convert("shorttext", "text/plain"));
    }

    @Test(timeout = 30000)
    public void refusesADocumentWithoutXml() throws Exception {
	try {
	    // more.html is text/html, not XML, so the converter must throw MimeTypeNotSupported.
	    new XMLXSLconverter("text").convert(new MyDoc2("more.html", true));
	    fail("converted a text/html document");
	} catch (MimeTypeNotSupported e) {
	}
    }
}
