/*
 * Runs a trader on a thread here and a UserAccess with no devices in a child JVM. The test looks
 * the UserAccess up as a remote reference and passes a local mail gateway to it. It expects the
 * same object back, DeviceNotAvailable messages unchanged across the processes, and a
 * FlexiException once the child is gone. A second test expects that constructing a UserAccessImpl
 * without a running trader fails with a DeviceError.
 */
package DE.zenlara.followme.useraccess;

import static org.junit.Assert.*;

import DE.zenlara.followme.useraccess.device.maildevice.MailGateway;

import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.test.FNetTest;
import UK.co.ansa.flexinet.trivtrader.service.TrivTrader;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.Test;

/** The rules the jobs rest on: references, exceptions and a broken link across processes. */
public class RemoteUserAccessTest {

    static int freePort() throws Exception {
	try (ServerSocket s = new ServerSocket(0)) {
	    return s.getLocalPort();
	}
    }

    /**
     * An empty properties file gives a UserAccess with no devices; the file is removed when the
     * JVM exits.
     */
    static File emptyUAFile() throws Exception {
	File f = File.createTempFile("useraccess", ".properties");
	f.deleteOnExit();
	new FileWriter(f).close();
	return f;
    }

    @Test(timeout = 60000)
    public void referenceComesHomeAndExceptionCrossesUnchanged() throws Exception {
	System.setProperty("flexinet.trader", "127.0.0.1:" + freePort());
	// A daemon thread, so the trader does not keep the test JVM alive.
	Thread trader = new Thread(() -> TrivTrader.main(new String[0]));
	trader.setDaemon(true);
	trader.start();
	Process uaProcess = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
	    "-cp", System.getProperty("java.class.path"),
	    "-Dflexinet.trader=" + System.getProperty("flexinet.trader"),
	    "DE.zenlara.followme.useraccess.UserAccessStart", emptyUAFile().getPath())
	    .inheritIO().start();
	try {
	    String name = "UA@" + InetAddress.getLocalHost().getHostAddress();
	    UserAccess ua = null;
	    // Polls every 200 ms until the child has registered; a FlexiException just means the
	    // trader is not serving yet.
	    while (ua == null) {
		Thread.sleep(200);
		try {
		    ua = (UserAccess) FNetTest.getTrader().get(name);
		} catch (FlexiException notYetServing) {
		}
	    }
	    // The lookup must yield a remote reference, not an object of this JVM.
	    assertFalse(ua instanceof UserAccessImpl);

	    // the UA asks this process for the type (a nested call) and hands the gateway back
	    DeviceGateway mail = new MailGateway().init(new Properties());
	    ua.addDeviceGateway(mail);
	    // The reference the child held comes back to this process as the very same local object.
	    assertSame(mail, ua.getLocalDevice("mail"));

	    try {
		ua.openConnection(new ConnectivityDescription("sms", "+49171", "127.0.0.1"));
		fail("no sms device there");
	    } catch (DeviceNotAvailable e) {
		assertEquals("Device of type sms not found", e.getMessage());
	    }
	    try {
		ua.openConnection(new ConnectivityDescription("sms", "+49171", "127.0.0.3"));
		fail("no UserAccess on that host");
	    } catch (DeviceNotAvailable e) {
		assertEquals("No UserAccess registered as UA@127.0.0.3", e.getMessage());
	    }

	    // After the child exits, calls on the old reference must fail with a FlexiException.
	    uaProcess.destroy();
	    uaProcess.waitFor();
	    try {
		ua.getLocalDevice("mail");
		fail("the UA is gone");
	    } catch (FlexiException e) {
	    }
	} finally {
	    uaProcess.destroyForcibly();
	}
    }

    @Test(timeout = 20000)
    public void unreachableTraderIsAFlexiException() throws Exception {
	// A freshly freed port where nothing listens, so registering with the trader cannot succeed.
	System.setProperty("flexinet.trader", "127.0.0.1:" + freePort());
	try {
	    new UserAccessImpl(emptyUAFile().getPath());
	    fail("registered without a trader");
	} catch (DeviceError e) {
	    // The FlexiNet failure is expected to arrive wrapped in a DeviceError carrying this
	    // message.
	    assertEquals("FlexiNet Error when registering UserAccess with trader", e.getMessage());
	}
    }
}
