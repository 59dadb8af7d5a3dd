/*
 * Publishes a UATraderImpl under UATrader1 on an in-process trader. A UserAccessImpl whose file
 * names that entry registers its mail gateway there. The test then expects lookup by description
 * to return that gateway, and lookupUA to return that UserAccess. It also expects openConnection
 * to fail once the UA trader has dropped the gateway. A second test expects both lookups on an
 * empty table to throw.
 */
package DE.zenlara.followme.useraccess;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Test;

import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.test.FNetTest;
import UK.co.ansa.flexinet.trivtrader.service.TrivTrader;

public class UATraderImplTest {

    @Test
    public void userAccessRegistersAndResolvesThroughTheUATrader() throws Exception {
	int port;
	try (ServerSocket s = new ServerSocket(0)) {
	    port = s.getLocalPort();
	}
	System.setProperty("flexinet.trader", "127.0.0.1:" + port);
	Thread trader = new Thread(() -> TrivTrader.main(new String[0]));
	trader.setDaemon(true);
	trader.start();
	UATraderImpl uat = new UATraderImpl();
	// Retries the put every 100 ms while the trader thread starts, and rethrows after 52 failures.
	for (int i = 0; ; i++) {
	    try {
		FNetTest.getTrader().put("UATrader1", uat, UATrader.class);
		break;
	    } catch (FlexiException e) {
		if (i > 50) throw e;
		Thread.sleep(100);
	    }
	}
	File props = File.createTempFile("uatrader", ".properties");
	props.deleteOnExit();
	try (FileWriter w = new FileWriter(props)) {
	    // UATrader=UATrader1 names the trader entry that the UserAccessImpl registers its gateways
	    // with.
	    w.write("UATrader=UATrader1\nDevice0=mail\n"
		    + "mail.class=DE.zenlara.followme.useraccess.device.maildevice.MailGateway\n"
		    + "mail.mailhost=localhost\nmail.sender=followme@localhost\n");
	}
	UserAccessImpl ua = new UserAccessImpl(props.getPath());
	DeviceGateway mail = ua.getLocalDevice("mail");
	ConnectivityDescription cd = new ConnectivityDescription("mail", "user@localhost", "127.0.0.1");

	assertSame(mail, uat.lookup(cd));
	// find matches on the type "mail" and on the gateway supporting text/plain, and then the table
	// yields the UserAccess that registered it.
	assertSame(ua, uat.lookupUA("mail", new DeviceCapability(new String[] {"text/plain"})));
	assertTrue(ua.openConnection(cd) instanceof DE.zenlara.followme.useraccess.device.maildevice.MailConnection);

	// The UA trader alone decides: once it drops the gateway, the UA's own table is not asked.
	uat.unRegister(mail, ua);
	try {
	    ua.openConnection(cd);
	    fail("an unregistered gateway must not be found");
	} catch (DeviceNotAvailable expected) {
	}
    }

    @Test
    public void lookupRefusesATypeThatNobodyRegistered() {
	UATraderImpl uat = new UATraderImpl();
	try {
	    // With an empty table find returns null, so both lookups must throw.
	    uat.lookup(new ConnectivityDescription("fax", "5550100", "127.0.0.1"));
	    fail("lookup of an unregistered type must throw");
	} catch (DeviceNotAvailable expected) {
	}
	try {
	    uat.lookupUA("fax", new DeviceCapability(new String[0]));
	    fail("lookupUA of an unregistered type must throw");
	} catch (DeviceError expected) {
	}
    }
}
