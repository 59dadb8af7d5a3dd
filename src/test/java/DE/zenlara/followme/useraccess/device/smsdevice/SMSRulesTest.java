/*
 * Checks the SMS gateway's routing and two of its connection classes. shippedPrefixTable loads the
 * configuration in conf and expects exactly three prefixes, none overlapping another, each mapped
 * to a connection class. d1d2ServiceWindow builds D1D2ConnectionViaVector instances with service
 * windows placed around the current time and reads the delay IsAvailable reports.
 * callnumbersOfTheVectorGateways points both Vector gateways at a local HTTP server and compares
 * the paths and queries they request. KEY is the prefix under which every connection property is
 * set.
 */
package DE.zenlara.followme.useraccess.device.smsdevice;

import static org.junit.Assert.*;

import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceNotAvailable;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

public class SMSRulesTest {
    static final String KEY = "DE.zenlara.followme.useraccess.devices.smsgateway.";

    @Test
    public void shippedPrefixTable() throws Exception {
	SMSGateway gw = new SMSGateway();
	Properties p = new Properties();
	p.setProperty("propertyfile", "conf/smsgateway.properties");
	gw.init(p);
	assertEquals(3, gw.prefixDirectory.size());
	// No key may start with another, so a number matches at most one entry. The a == b test skips
	// comparing a key with itself.
	for (Object a : gw.prefixDirectory.keySet())
	    for (Object b : gw.prefixDirectory.keySet())
		assertTrue(a + " overlaps " + b, a == b || !((String) a).startsWith((String) b));
	// +49177 and +49171 are expected to go to the two Vector classes, and +49172 to
	// VodafoneConnection.
	assertEquals(D1D2EPlusConnectionViaVector.class, gw.open(sms("+491771234567")).getClass());
	assertEquals(D1D2ConnectionViaVector.class, gw.open(sms("+491711234567")).getClass());
	assertEquals(VodafoneConnection.class, gw.open(sms("+491721234567")).getClass());
	// +49160 is not in the table, so open must refuse it with DeviceNotAvailable.
	try {
	    gw.open(sms("+491601234567"));
	    fail("+49160 is served");
	} catch (DeviceNotAvailable e) {
	}
    }

    @Test(expected = DeviceError.class)
    public void aMissingPropertyFileIsADeviceError() throws Exception {
	Properties p = new Properties();
	p.setProperty("propertyfile", "conf/no-such-smsgateway.properties");
	new SMSGateway().init(p);
    }

    static ConnectivityDescription sms(String number) {
	return new ConnectivityDescription("sms", number, "127.0.0.1");
    }

    /** the window from now+from to now+to minutes, or null where it would leave today */
    static D1D2ConnectionViaVector window(int from, int to) {
	DateFormat df = DateFormat.getTimeInstance();
	Date start = new Date(System.currentTimeMillis() + from * 60000L);
	Date end = new Date(System.currentTimeMillis() + to * 60000L);
	// Returns null when now+from or now+to falls on another day, for example from=10 at 23:55. The
	// callers then skip that case.
	if (day(start) != day(new Date()) || day(end) != day(new Date()))
	    return null;
	Properties p = new Properties();
	// Times are written in the default locale's time format, with no date, so only the time of day
	// reaches the connection.
	p.setProperty(KEY + "D1D2gatewayViaVector.ServiceStart", df.format(start));
	p.setProperty(KEY + "D1D2gatewayViaVector.ServiceEnd", df.format(end));
	D1D2ConnectionViaVector c = new D1D2ConnectionViaVector();
	c.init("+491711234567", p, null);
	return c;
    }

    static int day(Date d) {
	Calendar c = Calendar.getInstance();
	c.setTime(d);
	return c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns -1 when IsAvailable returns without throwing; otherwise it returns the exception's
     * NextTry value, which the assertions treat as seconds.
     */
    static long nextTry(D1D2ConnectionViaVector c) throws Exception {
	try {
	    c.IsAvailable();
	    return -1;
	} catch (DeviceTemporaryNotAvailable e) {
	    return e.NextTry();
	}
    }

    @Test
    public void d1d2ServiceWindow() throws Exception {
	D1D2ConnectionViaVector inside = window(-10, 10), before = window(10, 20), after = window(-20, -10);
	if (inside != null)
	    assertTrue(inside.IsAvailable());
	if (before != null) // the next start is today's, in 10 minutes
	    assertTrue("" + nextTry(before), Math.abs(nextTry(before) - 600) <= 2);
	if (after != null) // the next start is tomorrow's
	    assertTrue("" + nextTry(after), Math.abs(nextTry(after) - (86400 - 1200)) <= 2);
    }

    @Test
    public void callnumbersOfTheVectorGateways() throws Exception {
	// A Vector is used because the handler adds to it on the server's thread, while the test reads
	// it afterwards.
	Vector got = new Vector();
	// Port 0 lets the system pick a free port, which getAddress reads back for the URLs.
	HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
	http.createContext("/", x -> {
	    got.add(x.getRequestURI().getPath() + "?" + x.getRequestURI().getRawQuery());
	    // A length of -1 sends the response with no body; closing the exchange finishes the
	    // request.
	    x.sendResponseHeaders(200, -1);
	    x.close();
	});
	http.start();
	try {
	    Properties p = new Properties();
	    for (String gw : new String[] {"D1D2EPlusConnectionViaVector", "D1D2gatewayViaVector"}) {
		// Each class gets its own path, so a recorded request shows which class sent it. The c, n
		// and t parameters come after the three URL parts in turn.
		p.setProperty(KEY + gw + ".URLpart1", "http://127.0.0.1:" + http.getAddress().getPort() + "/" + gw + "?c=");
		p.setProperty(KEY + gw + ".URLpart2", "&n=");
		p.setProperty(KEY + gw + ".URLpart3", "&t=");
	    }
	    DateFormat df = DateFormat.getTimeInstance();
	    // From 00:00:00 to 23:59:59 the D1D2 window spans the whole day, so sendSMS runs whatever
	    // the current time. The time format drops the date passed to Date.
	    p.setProperty(KEY + "D1D2gatewayViaVector.ServiceStart", df.format(new Date(0, 0, 1, 0, 0, 0)));
	    p.setProperty(KEY + "D1D2gatewayViaVector.ServiceEnd", df.format(new Date(0, 0, 1, 23, 59, 59)));
	    for (String n : new String[] {"+491711234567", "+491721234567", "+491771234567"}) {
		SMSBasicConnection c = new D1D2EPlusConnectionViaVector();
		c.init(n, p, null);
		c.sendSMS(n, "a b&c");
		c = new D1D2ConnectionViaVector();
		c.init(n, p, null);
		c.sendSMS(n, "a b&c");
	    }
	} finally {
	    http.stop(0);
	}
	String e = "/D1D2EPlusConnectionViaVector?c=", d = "/D1D2gatewayViaVector?c=", rest = "&n=1234567&t=a+b%26c";
	// For each number the E-Plus class sends first and the D1D2 class second. For +49171, +49172
	// and +49177 the E-Plus class sends c=4, 5 and 6, and the D1D2 class sends 4, 5 and 5. Every
	// request carries n=1234567 and the form-encoded text, with the space as + and & as %26.
	assertEquals(Arrays.asList(e + 4 + rest, d + 4 + rest, e + 5 + rest, d + 5 + rest, e + 6 + rest, d + 5 + rest), got);
    }
}
