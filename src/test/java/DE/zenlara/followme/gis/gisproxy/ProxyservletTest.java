/*
 * Starts a local upstream HTTP server, then the http device's servlet runner with three instances
 * of the proxy servlet configured through properties: one with a proxyurl under the upstream's
 * /maps, one with an empty proxyurl, and one aimed at a port where nothing listens. The test
 * expects the first to pass on the upstream's status, content type and body, with the request's
 * path and query appended to the proxyurl. It expects the second to answer 503, and the third to
 * answer 502 with an error page that names the refused connection.
 */
package DE.zenlara.followme.gis.gisproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import DE.zenlara.followme.useraccess.device.httpdevice.HttpEntryPointForOrcl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

/**
 * The map proxy as the http device's servlet runner serves it.
 */
public class ProxyservletTest {

    /**
     * Binding port 0 lets the system pick a free port; the socket is closed again so that the
     * number can be handed to another server.
     */
    static int freePort() throws Exception {
	try (ServerSocket s = new ServerSocket(0)) {
	    return s.getLocalPort();
	}
    }

    /** Status, content type and body of a GET. */
    static String[] get(String url) throws Exception {
	HttpURLConnection c = (HttpURLConnection)new URL(url).openConnection();
	c.setReadTimeout(10000);
	int status = c.getResponseCode();
	// HttpURLConnection throws from getInputStream for a status of 400 or more, so the error body
	// is read from getErrorStream, which can be null; an empty body stands in for null.
	InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
	String body = in == null ? "" : new String(in.readAllBytes(), "ISO-8859-1");
	return new String[] {String.valueOf(status), c.getContentType(), body};
    }

    @Test(timeout = 30000)
    public void forwardsToProxyurlAndRefusesAnEmptyOne() throws Exception {
	com.sun.net.httpserver.HttpServer upstream =
	    com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	upstream.createContext("/", x -> {
	    byte[] b = ("map for " + x.getRequestURI()).getBytes("ISO-8859-1");
	    x.getResponseHeaders().set("Content-Type", "text/plain");
	    x.sendResponseHeaders(200, b.length);
	    x.getResponseBody().write(b);
	    x.close();
	});
	upstream.start();
	try {
	    int port = freePort();
	    Properties http = new Properties();
	    http.setProperty("port", String.valueOf(port));
	    http.setProperty("servlet.proxy.code", proxyservlet.class.getName());
	    http.setProperty("servlet.proxy.initArgs",
			     "proxyurl=http://127.0.0.1:" + upstream.getAddress().getPort() + "/maps");
	    http.setProperty("servlet.empty.code", proxyservlet.class.getName());
	    http.setProperty("servlet.empty.initArgs", "proxyurl=");
	    http.setProperty("servlet.down.code", proxyservlet.class.getName());
	    // freePort() returns a port whose socket is already closed, so connections to this
	    // servlet's proxyurl are refused.
	    http.setProperty("servlet.down.initArgs", "proxyurl=http://127.0.0.1:" + freePort());
	    new HttpEntryPointForOrcl().init(http);
	    String base = "http://127.0.0.1:" + port + "/servlet/";

	    String[] r = null;
	    // Retries up to 100 times, 100 ms apart, while the runner's port still refuses
	    // connections; any other exception ends the test at once.
	    for (int i = 0; i < 100 && r == null; i++) {
		try {
		    r = get(base + "proxy/some/path?x=1&y=a%20b");
		} catch (java.net.ConnectException e) {
		    Thread.sleep(100);
		}
	    }
	    assertEquals("200", r[0]);
	    assertTrue(r[1], r[1].startsWith("text/plain"));
	    // For /servlet/proxy/some/path?x=1&y=a%20b, the part after the servlet name is appended to
	    // proxyurl's /maps, and the upstream echoes the request URI it received, escapes included.
	    assertEquals("map for /maps/some/path?x=1&y=a%20b", r[2]);

	    assertEquals("503", get(base + "empty/x")[0]);

	    r = get(base + "down/some/path");
	    assertEquals("502", r[0]);
	    assertTrue(r[2], r[2].contains("<h1>Proxy Error</h1>") && r[2].contains("Connection refused"));
	} finally {
	    upstream.stop(0);
	}
    }
}
