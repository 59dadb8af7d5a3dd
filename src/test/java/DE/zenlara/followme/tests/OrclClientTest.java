/*
 * Runs the trader, a UserAccess with only an sms device, AgentFactory and OrclClient, each in its
 * own JVM, with logs under target. The sms device's web gateway is an HTTP listener in this
 * process, and its handler queues the decoded text parameter of each request. The trader port is
 * chosen before any child starts, and children receive it through flexinet.trader. The test then
 * waits for each stage to appear in the trader before starting the next. It expects OrclClient to
 * exit by itself and the listener to receive Orcl's one-line summary.
 */
package DE.zenlara.followme.tests;

import static org.junit.Assert.*;

import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.test.FNetTest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * As separate programs: the trader, a UA with an sms device, AgentFactory, then
 * OrclClient pushes Orcl's index to the sms device, whose web gateway is a listener here.
 */
public class OrclClientTest {

    /**
     * Every child started by start; all are destroyed forcibly in the finally block.
     */
    List<Process> processes = new ArrayList<>();

    /**
     * Each child gets this JVM's classpath and the flexinet.trader value in effect at call time;
     * stdout and stderr go together into target/OrclClientTest-<name>.log.
     */
    Process start(String name, String... args) throws Exception {
	List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
	    "-cp", System.getProperty("java.class.path"), "-Dflexinet.trader=" + System.getProperty("flexinet.trader")));
	cmd.addAll(List.of(args));
	Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
	    .redirectOutput(new File("target", "OrclClientTest-" + name + ".log")).start();
	processes.add(p);
	return p;
    }

    /** Waits until the trader answers and, when key is given, holds key. */
    static Object waitFor(String key) throws Exception {
	for (;;) {
	    try {
		// With key null, "" is asked only to see whether the trader answers at all, and whatever
		// comes back is returned.
		Object o = FNetTest.getTrader().get(key == null ? "" : key);
		if (o != null || key == null)
		    return o;
	    } catch (FlexiException notYetServing) {
	    }
	    Thread.sleep(200);
	}
    }

    @Test(timeout = 90000)
    public void orclPushesItsIndexToAnSmsDevice() throws Exception {
	BlockingQueue<String> texts = new ArrayBlockingQueue<>(10);
	HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	gateway.createContext("/", x -> {
	    String q = x.getRequestURI().getRawQuery();
	    // Takes everything after "&text=" and decodes it as UTF-8; this works because the text is
	    // the last parameter the URL parts build.
	    texts.add(URLDecoder.decode(q.substring(q.indexOf("&text=") + 6), "UTF-8"));
	    x.sendResponseHeaders(200, 2);
	    x.getResponseBody().write("OK".getBytes());
	    x.close();
	});
	gateway.start();
	File dir = Files.createTempDirectory("orcl").toFile();
	// The socket is closed at once, so only the port number is kept for the trader child.
	try (ServerSocket s = new ServerSocket(0)) {
	    System.setProperty("flexinet.trader", "127.0.0.1:" + s.getLocalPort());
	}
	try {
	    String c = "DE.zenlara.followme.useraccess.device.SMSGateway.",
		v = "DE.zenlara.followme.useraccess.devices.smsgateway.D1D2EPlusConnectionViaVector.URLpart";
	    File sms = new File(dir, "smsgateway.properties"), ua = new File(dir, "UserAccess.properties");
	    try (FileWriter w = new FileWriter(sms)) {
		// The three URL parts build /sms?net=...&to=...&text=..., so the handler can cut the text
		// at "&text=".
		w.write(c + "http.proxySet=false\n" + c + "http.proxyHost=\n" + c + "http.proxyPort=\n"
		    + c + "EPlus.prefix=+49\n" + c + "EPlus.class=DE.zenlara.followme.useraccess.device.smsdevice.D1D2EPlusConnectionViaVector\n"
		    + v + "1=http://127.0.0.1:" + gateway.getAddress().getPort() + "/sms?net=\n" + v + "2=&to=\n" + v + "3=&text=\n");
	    }
	    try (FileWriter w = new FileWriter(ua)) {
		w.write("Device0=sms\nsms.class=DE.zenlara.followme.useraccess.device.smsdevice.SMSGateway\n"
		    + "sms.propertyfile=" + sms.getPath().replace('\\', '/') + "\n");
	    }
	    start("trader", "DE.zenlara.followme.tempStuff.FNetTraderImpl");
	    // The UA registers with the trader on startup, so the UA process must not start until the
	    // trader answers.
	    waitFor(null);
	    start("ua", "DE.zenlara.followme.useraccess.UserAccessStart", ua.getPath());
	    start("agentfactory", "-DOrcl.DocDir=" + new File("conf/OrclDir").getAbsolutePath() + "/",
		"DE.zenlara.followme.tests.AgentFactory");
	    // The UA appears under UA@ plus this host's address, and AgentFactory publishes Orcl; both
	    // must be present before the client runs.
	    waitFor("UA@" + InetAddress.getLocalHost().getHostAddress());
	    assertTrue(waitFor("Orcl") instanceof OrclIface);

	    Process client = start("client", "DE.zenlara.followme.tests.OrclClient", "sms", "+491771234567", "127.0.0.1");
	    assertTrue("OrclClient ends by itself", client.waitFor(30, TimeUnit.SECONDS));
	    String text = texts.poll(10, TimeUnit.SECONDS);
	    assertNotNull("the sms gateway was called", text);
	    // Line breaks and runs of spaces are collapsed, so only the words of the summary are
	    // compared.
	    assertEquals("Orcl (mock-up) stands at 25.23423", text.trim().replaceAll("\\s+", " "));
	} finally {
	    for (Process p : processes)
		p.destroyForcibly();
	    gateway.stop(0);
	}
    }
}
