/*
 * Starts a trader on a thread here, and a UserAccessImpl whose only device is the http entry point
 * with the followme servlet. AgentFactory runs in a child JVM that publishes Orcl. Setup waits for
 * the trader, for Orcl and for the http port, in that order. browserSession walks a whole session
 * over HTTP: the welcome page, a search, the control window polls, the documents and the links
 * between them, and closing. errorPaths expects a path outside the document directory to be
 * refused and unknown files, keys and agents to give 501. It also expects that a trader named in
 * one search is not kept.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import DE.zenlara.followme.useraccess.UserAccessImpl;

import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.test.FNetTest;
import UK.co.ansa.flexinet.trivtrader.service.TrivTrader;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The http device of a UserAccessImpl built from a property file, all through real HTTP. The
 * trader runs here, AgentFactory in a JVM of its own.
 */
public class HttpEntryPointForOrclTest {

    /**
     * base ends with "/"; trader is host:port of the in-process trader.
     */
    static String base, trader;
    static Process agentFactory;

    static int freePort() throws Exception {
	try (ServerSocket s = new ServerSocket(0)) {
	    return s.getLocalPort();
	}
    }

    /** Status, Location and body of a GET; redirects are not followed. */
    static String[] get(String url) throws Exception {
	HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
	// Redirects are not followed, so each 302 and its Location header can be checked.
	c.setInstanceFollowRedirects(false);
	c.setReadTimeout(20000);
	int status = c.getResponseCode();
	InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
	String body = in == null ? "" : new String(in.readAllBytes(), "ISO-8859-1");
	return new String[] {String.valueOf(status), c.getHeaderField("Location"), body};
    }

    @BeforeClass
    public static void startUserAccessAndAgent() throws Exception {
	trader = "127.0.0.1:" + freePort();
	System.setProperty("flexinet.trader", trader);
	Thread t = new Thread(() -> TrivTrader.main(new String[0]));
	t.setDaemon(true);
	t.start();
	int port = freePort();
	base = "http://127.0.0.1:" + port + "/servlet/followme/";
	File ua = new File(Files.createTempDirectory("ua").toFile(), "UserAccess.properties");
	try (FileWriter w = new FileWriter(ua)) {
	    w.write("Device0=http\nhttp.class=" + HttpEntryPointForOrcl.class.getName()
		+ "\nhttp.port=" + port + "\nhttp.documentDir=conf/httpdocs/\nhttp.welcomeFileName=index.html"
		+ "\nhttp.errorFileName=error.html\nhttp.controlFileName=control.html\nhttp.closeFileName=close.html"
		+ "\nhttp.baseURL=" + base + "\nhttp.servlet.followme.code=" + HttpEntryPointForOrclServlet.class.getName() + "\n");
	}
	// A get on an unknown name only proves that the trader answers; after 100 failures the
	// exception is rethrown.
	for (int i = 0; ; i++) {
	    try {
		FNetTest.getTrader().get("nothing");
		break;
	    } catch (FlexiException notYetServing) {
		if (i == 100) throw notYetServing;
		Thread.sleep(100);
	    }
	}
	// Building the UserAccessImpl starts its http device on the configured port.
	new UserAccessImpl(ua.getPath());
	agentFactory = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
	    "-cp", System.getProperty("java.class.path"), "-Dflexinet.trader=" + trader,
	    "-DOrcl.DocDir=" + new File("conf/OrclDir").getAbsolutePath() + "/", "DE.zenlara.followme.tests.AgentFactory")
	    .redirectErrorStream(true).redirectOutput(new File("target", "HttpEntryPointForOrclTest-agentfactory.log")).start();
	// Waits up to 300 × 100 ms for AgentFactory to publish Orcl.
	for (int i = 0; FNetTest.getTrader().get("Orcl") == null; i++) {
	    if (i == 300) throw new AssertionError("AgentFactory did not publish Orcl");
	    Thread.sleep(100);
	}
	for (int i = 0; ; i++) {
	    try {
		get(base);
		break;
	    } catch (java.net.ConnectException notYetServing) {
		if (i == 100) throw notYetServing;
		Thread.sleep(100);
	    }
	}
    }

    @AfterClass
    public static void stopAgent() {
	agentFactory.destroyForcibly();
    }

    @Test(timeout = 60000)
    public void browserSession() throws Exception {
	// The base without its trailing slash must redirect to base.
	String[] r = get(base.substring(0, base.length() - 1));
	assertEquals("302", r[0]);
	assertEquals(base, r[1]);
	r = get(base);
	assertEquals("200", r[0]);
	assertTrue(r[2], r[2].contains("href=\"" + base + "\"") && r[2].contains("action=\"_SEARCH\"")
		   && r[2].contains("name=\"AGENTNAME\"") && r[2].contains("name=\"TRADER\""));
	assertTrue(get(base + "close.html")[2].contains("This document is closed"));

	int[] notified = {0};
	// Counts notifications from the running entry point, so the test can check that a search tells
	// its observers.
	HttpEntryPoint.myself.addObserver((o, arg) -> notified[0]++);
	r = get(base + "_SEARCH?AGENTNAME=Orcl&TRADER=" + trader);
	assertEquals("302", r[0]);
	assertTrue("no observer was notified of the new connection", notified[0] > 0);
	// The search redirects to the control page of a new connection at base + _Conn<key>/_Control/.
	Matcher m = Pattern.compile(Pattern.quote(base) + "_Conn(\\d+)/_Control/").matcher(r[1]);
	assertTrue(r[1], m.matches());
	String key = m.group(1), conn = base + "_Conn" + key + "/";
	// The key must have more than 64 bits, so that it is hard to guess.
	assertTrue("a key to guess: " + key, new BigInteger(key).bitLength() > 64);

	// Each fetch of the control page moves it on: the first installs the control window, the
	// second opens Window1 on _Doc1, and the third has a 10-second refresh and an empty script.
	r = get(conn + "_Control/");
	assertTrue(r[2], r[2].contains("content=\"1\"")
		   && r[2].contains("installControlWindow('" + conn + "_Control/','ControlOf" + key + "');"));
	r = get(conn + "_Control/");
	assertTrue(r[2], r[2].contains("content=\"1\"")
		   && r[2].contains("openNewWindow('Window1Of" + key + "','" + conn + "_Doc1/');"));
	r = get(conn + "_Control/");
	assertTrue(r[2], r[2].contains("content=\"10\"") && r[2].contains("}\n;\n</script>"));

	r = get(conn + "_Doc1/");
	assertEquals("200", r[0]);
	assertTrue(r[2], r[2].contains("<B>Orcl (mock-up)</B> stands at 25.23423")
		   && r[2].contains("<A HREF=\"more.xml\">"));
	// The relative link more.xml inside _Doc1 is redirected to a new document, _Doc2, of the same
	// connection.
	r = get(conn + "_Doc1/more.xml");
	assertEquals("302", r[0]);
	assertEquals(conn + "_Doc2/", r[1]);
	assertTrue(get(conn + "_Doc2/")[2].contains("About <B>Orcl</B>"));
	r = get(conn + "_Doc2/close");
	assertEquals("200", r[0]);
	assertTrue(r[2], r[2].contains("This document is closed"));
    }

    @Test(timeout = 30000)
    public void errorPaths() throws Exception {
	// A request proxy that answers only getPathInfo, with a path that leaves the document
	// directory; every other method returns null.
	HttpServletRequest outside = (HttpServletRequest)Proxy.newProxyInstance(
	    getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
	    (p, m, a) -> m.getName().equals("getPathInfo") ? "/../UserAccess.properties" : null);
	try {
	    // A null response is passed; fileServer is expected to throw EntryPointException for this
	    // path.
	    HttpEntryPoint.myself.fileServer(outside, null);
	    fail("a file outside the document dir was served");
	} catch (EntryPointException e) {
	}

	String[] r = get(base + "nothere.html");
	assertEquals("501", r[0]);
	assertTrue(r[2], r[2].contains("Error: EntryPointException") && r[2].contains("nothere.html"));
	// Key 42 is not a real connection key, so the control page must give 501 with the key and a
	// link back to base.
	r = get(base + "_Conn42/_Control/");
	assertEquals("501", r[0]);
	assertTrue(r[2], r[2].contains("Connection with Key 42 not found") && r[2].contains(base));
	r = get(base + "_SEARCH?AGENTNAME=Nobody&TRADER=" + trader);
	assertEquals("501", r[0]);
	assertTrue(r[2], r[2].contains("Agent not found"));
	// a trader named in one search is not kept; without one, this server's own is asked
	r = get(base + "_SEARCH?AGENTNAME=Orcl&TRADER=127.0.0.1:" + freePort());
	assertTrue(r[2], r[0].equals("501") && r[2].contains("Problems with Flexinet"));
	assertEquals(trader, System.getProperty("flexinet.trader"));
	assertEquals("302", get(base + "_SEARCH?AGENTNAME=Orcl")[0]);
    }
}
