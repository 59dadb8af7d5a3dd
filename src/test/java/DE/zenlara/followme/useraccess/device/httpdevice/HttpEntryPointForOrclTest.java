package DE.zenlara.followme.useraccess.device.httpdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser side of the http device, all through real HTTP.
 */
public class HttpEntryPointForOrclTest {

    static String base;
    static HttpEntryPointForOrcl entryPoint;

    static int freePort() throws Exception {
	try (ServerSocket s = new ServerSocket(0)) {
	    return s.getLocalPort();
	}
    }

    /** Status, Location and body of a GET; redirects are not followed. */
    static String[] get(String url) throws Exception {
	HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
	c.setInstanceFollowRedirects(false);
	c.setReadTimeout(20000);
	int status = c.getResponseCode();
	InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
	String body = in == null ? "" : new String(in.readAllBytes(), "ISO-8859-1");
	return new String[] {String.valueOf(status), c.getHeaderField("Location"), body};
    }

    @BeforeClass
    public static void startDevice() throws Exception {
	int port = freePort();
	base = "http://127.0.0.1:" + port + "/servlet/followme/";
	Properties http = new Properties();
	http.setProperty("port", String.valueOf(port));
	http.setProperty("documentDir", "conf/httpdocs/");
	http.setProperty("welcomeFileName", "index.html");
	http.setProperty("errorFileName", "error.html");
	http.setProperty("controlFileName", "control.html");
	http.setProperty("closeFileName", "close.html");
	http.setProperty("baseURL", base);
	http.setProperty("servlet.followme.code", HttpEntryPointForOrclServlet.class.getName());
	entryPoint = (HttpEntryPointForOrcl)new HttpEntryPointForOrcl().init(http);
	for (int i = 0; i < 100; i++) {
	    try {
		get(base);
		return;
	    } catch (java.net.ConnectException e) {
		Thread.sleep(100);
	    }
	}
    }

    @Test(timeout = 30000)
    public void errorPaths() throws Exception {
	HttpServletRequest outside = (HttpServletRequest)Proxy.newProxyInstance(
	    getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
	    (p, m, a) -> m.getName().equals("getPathInfo") ? "/../UserAccess.properties" : null);
	try {
	    entryPoint.fileServer(outside, null);
	    fail("a file outside the document dir was served");
	} catch (EntryPointException e) {
	}

	String[] r = get(base + "nothere.html");
	assertEquals("501", r[0]);
	assertTrue(r[2], r[2].contains("Error: EntryPointException") && r[2].contains("nothere.html"));
	r = get(base + "_Conn42/_Control/");
	assertEquals("501", r[0]);
	assertTrue(r[2], r[2].contains("Connection with Key 42 not found") && r[2].contains(base));
    }
}
