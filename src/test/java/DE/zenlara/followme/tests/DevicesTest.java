/*
 * Sets up the following once for the whole class: a trader in a child JVM, a local HTTP listener
 * that records the query of each SMS gateway request, and a shell script run as the fax command
 * that saves its argument to a file. It then builds a single UserAccessImpl from
 * conf/UserAccess.properties, overriding ports, files and host names and adding a device whose
 * class does not exist. Each test sends Orcl's index document through one device type. It then
 * checks what reached the listener, the SMTP peer, the fax argument file or the file that backs
 * the serial port.
 */
package DE.zenlara.followme.tests;

import static org.junit.Assert.*;

import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.MimeType;
import DE.zenlara.followme.useraccess.UserAccessImpl;
import DE.zenlara.followme.useraccess.XMLXSLconverter;
import DE.zenlara.followme.useraccess.device.faxdevice.FaxGateway2;
import DE.zenlara.followme.useraccess.device.maildevice.MailGateway;
import DE.zenlara.followme.useraccess.device.maildevice.SmtpPeer;
import DE.zenlara.followme.useraccess.device.smsdevice.SMSGateway;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each device through a UserAccessImpl built from a property file, as UserAccessStart builds it. */
public class DevicesTest {
    static Process trader;
    static File dir;
    static UserAccessImpl ua;
    static HttpServer smsGateway;
    /**
     * Raw query strings in arrival order; Vector is synchronized, and the handler adds to it on
     * the server's thread.
     */
    static Vector smsRequests = new Vector();

    static int freePort() throws Exception {
	try (ServerSocket s = new ServerSocket(0)) {
	    return s.getLocalPort();
	}
    }

    @BeforeClass
    public static void start() throws Exception {
	int port = freePort(), httpPort = freePort();
	trader = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
	    "-Dflexinet.trader=127.0.0.1:" + port, "DE.zenlara.followme.tempStuff.FNetTraderImpl").inheritIO().start();
	// Set in this JVM too, so the UserAccessImpl built below registers with the same trader as the
	// child process.
	System.setProperty("flexinet.trader", "127.0.0.1:" + port);
	// Polls the trader's port every 100 ms; the connect succeeds only once the child listens, and
	// after 102 failed tries the last exception is rethrown.
	for (int i = 0; ; i++)
	    try (Socket s = new Socket("127.0.0.1", port)) {
		break;
	    } catch (Exception e) {
		if (i > 100) throw e;
		Thread.sleep(100);
	    }
	Orcl.DocDir = "conf/OrclDir/";
	dir = Files.createTempDirectory("devices").toFile();
	smsGateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
	smsGateway.createContext("/", x -> {
	    smsRequests.add(x.getRequestURI().getRawQuery());
	    // A length of -1 tells HttpExchange that the response has no body.
	    x.sendResponseHeaders(200, -1);
	    x.close();
	});
	smsGateway.start();
	Properties sms = load("conf/smsgateway.properties");
	// Points the SMS connection's first URL part at the local listener, so that the sms test can
	// read the request it makes.
	sms.setProperty("DE.zenlara.followme.useraccess.devices.smsgateway.D1D2EPlusConnectionViaVector.URLpart1",
	    "http://127.0.0.1:" + smsGateway.getAddress().getPort() + "/?callnumber=");
	sms.store(new FileOutputStream(new File(dir, "sms.properties")), null);
	File record = new File(dir, "fax.sh");
	// The script writes its first argument unchanged into fax.arg, which the fax tests read back.
	Files.writeString(record.toPath(), "#!/bin/sh\nprintf '%s' \"$1\" > " + dir + "/fax.arg\n");
	record.setExecutable(true);
	Properties p = load("conf/UserAccess.properties");
	p.setProperty("http.port", "" + httpPort);
	p.setProperty("http.baseURL", "http://127.0.0.1:" + httpPort + "/servlet/followme/");
	p.setProperty("sms.propertyfile", dir + "/sms.properties");
	p.setProperty("fax.UserAccessName", "UA@" + InetAddress.getLocalHost().getHostAddress());
	p.setProperty("fax.command", record.getPath());
	// A fifth device entry with a class that cannot be loaded; aBadDeviceClassIsSkipped expects
	// only http, mail, sms and fax in the gateway table afterwards.
	p.setProperty("Device4", "broken");
	p.setProperty("broken.class", "DE.zenlara.followme.useraccess.device.NoSuchGateway");
	p.store(new FileOutputStream(new File(dir, "ua.properties")), null);
	ua = new UserAccessImpl(dir + "/ua.properties");
    }

    @AfterClass
    public static void stop() {
	if (smsGateway != null)
	    smsGateway.stop(0);
	trader.destroy();
    }

    static Properties load(String file) throws Exception {
	Properties p = new Properties();
	try (FileInputStream in = new FileInputStream(file)) {
	    p.load(in);
	}
	return p;
    }

    static void send(String type, String number) throws Exception {
	ua.openConnection(new ConnectivityDescription(type, number, "127.0.0.1")).send(new MyDoc2("index.xml", false));
    }

    /**
     * The text the sms device is expected to send: the same document run through the shorttext
     * converter mode.
     */
    static String shortText() throws Exception {
	return new String(new XMLXSLconverter("shorttext").convert(new MyDoc2("index.xml", false)).getInputStream().readAllBytes());
    }

    @Test
    public void aBadDeviceClassIsSkipped() {
	assertEquals(new java.util.HashSet(java.util.Arrays.asList("http", "mail", "sms", "fax")),
	    new java.util.HashSet(ua.deviceGatewayTable.values()));
    }

    @Test
    public void gatewaysTellTheirObservers() {
	// Each gateway's destroy must notify its observers exactly once, with the gateway itself as
	// the observable.
	for (Observable gw : new Observable[] {new MailGateway(), new SMSGateway()}) {
	    Vector told = new Vector();
	    gw.addObserver((o, arg) -> told.add(o));
	    ((DeviceGateway) gw).destroy();
	    assertEquals(Arrays.asList(gw), told);
	}
    }

    @Test(timeout = 30000)
    public void mail() throws Exception {
	SmtpPeer peer = new SmtpPeer("220 vm", "250 vm");
	try {
	    send("mail", "you@127.0.0.1");
	    // join(10000) bounds the wait for the SMTP session; the finally block closes the peer even
	    // when sending fails.
	    peer.join(10000);
	} finally {
	    peer.close();
	}
	String got = peer.received.toString();
	assertTrue(got, got.contains("RCPT TO: <you@127.0.0.1>\nDATA\nFrom: followme@localhost\nTo: you@127.0.0.1\n\n"));
	// The body lies between the blank line that ends the headers and the lone dot that ends SMTP
	// DATA.
	String body = got.substring(got.indexOf("\n\n") + 2, got.indexOf("\n.\n"));
	// No "$" may be left over; XMLtestTest shows that the bare stylesheet output still holds
	// $TickerSymbol and $Value.
	assertTrue(body, body.contains("25.23423") && body.contains("Orcl (mock-up)") && !body.contains("$"));
	for (String line : body.split("\n"))
	    assertTrue(line, line.length() <= 70);
    }

    @Test(timeout = 30000)
    public void sms() throws Exception {
	send("sms", "+491771234567");
	// For +491771234567 the listener expects callnumber=6 and number=1234567 after URLpart1's
	// "/?callnumber=", followed by the URL-encoded short text.
	assertEquals("callnumber=6&number=1234567&text=" + URLEncoder.encode(shortText()), smsRequests.get(0));
	assertTrue(shortText(), shortText().contains("25.23423"));
    }

    @Test(timeout = 60000)
    public void fax() throws Exception {
	send("fax", "5550100");
	String arg = Files.readString(new File(dir, "fax.arg").toPath());
	// The fax command must get a single print call whose URL points at the first document of a
	// connection on the http device.
	Matcher m = Pattern.compile("/print\\(\"(http://127.0.0.1:\\d+/servlet/followme/_Conn\\d+/_Doc1/)\"\\);").matcher(arg);
	assertTrue(arg, m.matches());
	// Fetching that URL from the http device must return the HTML rendering of the document.
	String page = new String(new URL(m.group(1)).openStream().readAllBytes());
	assertTrue(page, page.toLowerCase().contains("<html") && page.contains("25.23423"));
	// A raw representation is faxed by its own URL too.
	ua.openConnection(new ConnectivityDescription("fax", "5550100", "127.0.0.1")).sendraw(new ExternalRepresentation() {
	    public InputStream getInputStream() {
		return new ByteArrayInputStream("<html>raw page</html>".getBytes());
	    }
	    public MimeType getMimeType() {
		return MimeType.htmlMimeType;
	    }
	});
	// The same pattern is applied to the rewritten fax.arg; the raw page must come back byte for
	// byte.
	m = m.pattern().matcher(Files.readString(new File(dir, "fax.arg").toPath()));
	assertTrue(m.matches());
	assertEquals("<html>raw page</html>", new String(new URL(m.group(1)).openStream().readAllBytes()));
    }

    @Test(timeout = 60000)
    public void faxFailuresAreErrors() throws Exception {
	// no UserAccess under UserAccessName, then a fax command that is not there
	for (String[] setting : new String[][] {{"UserAccessName", "UA@nowhere"}, {"command", dir + "/nofax"}}) {
	    Properties p = new Properties();
	    p.setProperty("UserAccessName", "UA@" + InetAddress.getLocalHost().getHostAddress());
	    p.setProperty("httpConnectionHost", "127.0.0.1");
	    p.setProperty("faxprog", "true");
	    p.setProperty(setting[0], setting[1]);
	    try {
		new FaxGateway2().init(p).open(new ConnectivityDescription("fax", "5550100", "127.0.0.1")).send(new MyDoc2("index.xml", false));
		fail(setting[1]);
	    } catch (DeviceError e) {
	    }
	}
    }

    @Test(timeout = 120000)
    public void vodafoneModem() throws Exception {
	File port = new File(dir, "com2.out");
	System.setProperty("javax.comm.ports", "COM2=" + port);
	send("sms", "+491721234567");
	// The test expects the file named for COM2 to receive the dial command, the number without
	// "+", the short text, and then carriage returns.
	assertEquals("ATDT5550100\r491721234567\r" + shortText() + "\r\r", Files.readString(port.toPath()));
    }

    @Test(timeout = 20000)
    public void vodafoneModemFailuresAreErrors() throws Exception {
	// No port COM2, a port whose writes fail, one whose file cannot be opened: each send is a
	// DeviceError, and the port is free again for the next one.
	for (String ports : new String[] {"COM3=" + dir + "/com3.out", "COM2=/dev/full", "COM2=" + dir + "/no/com2.out"})
	    for (int i = 0; i < 2; i++)
		try {
		    System.setProperty("javax.comm.ports", ports);
		    send("sms", "+491721234567");
		    fail(ports);
		} catch (DeviceError e) {
		    // Each failure must be a lasting DeviceError, never the temporary-unavailable kind.
		    assertFalse(ports, e instanceof DeviceTemporaryNotAvailable);
		}
    }
}
