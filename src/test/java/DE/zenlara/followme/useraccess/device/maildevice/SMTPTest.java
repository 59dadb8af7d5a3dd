/*
 * Drives SMTP against an SmtpPeer on the loopback interface and compares the command lines the
 * peer recorded, which it stores with each CR LF turned into \n. The first test covers multi-line
 * server replies, a bare LF inside a body and addresses that hold line breaks. The second test
 * covers body lines that begin with a dot.
 */
package DE.zenlara.followme.useraccess.device.maildevice;

import static org.junit.Assert.*;

import DE.zenlara.followme.useraccess.DeviceError;

import org.junit.Test;

public class SMTPTest {

    @Test(timeout = 30000)
    public void multiLineRepliesAndAddressesWithLineBreaks() throws Exception {
	// Multi-line replies: every "code-" line is read before the next command is sent.
	SmtpPeer peer = new SmtpPeer("220-vm first line\r\n220 vm ready", "250-vm\r\n250-SIZE 1000\r\n250 HELP");
	try {
	    SMTP smtp = new SMTP();
	    smtp.connect("127.0.0.1");
	    smtp.greet();
	    smtp.header("a@127.0.0.1", "b@127.0.0.1");
	    // The body holds a bare LF, but the peer splits lines only at CR LF. So hello and world
	    // arriving as two lines shows the client ended each body line with CR LF.
	    smtp.body("hello\nworld");
	    // The peer's thread ends after it answers QUIT, so once the join returns every line is in
	    // received.
	    peer.join(10000);
	    assertTrue(peer.received.toString(), peer.received.toString().matches("(?s)HELO \\S+\nMAIL FROM: <a@127.0.0.1>\n"
		+ "RCPT TO: <b@127.0.0.1>\nDATA\nFrom: a@127.0.0.1\nTo: b@127.0.0.1\n\nhello\nworld\n\\.\nQUIT\n"));
	} finally {
	    peer.close();
	}
	// An address holding a line break is refused before any mail command is sent.
	for (String[] addresses : new String[][] {{"a@x\r\nRCPT TO: <c@x>", "b@x"}, {"a@x", "b@x\nDATA"}}) {
	    // Each case gets a fresh peer, because each peer binds port 25 and releases it in its
	    // finally block before the next one binds.
	    peer = new SmtpPeer("220 vm ready", "250 vm");
	    try {
		SMTP smtp = new SMTP();
		smtp.connect("127.0.0.1");
		smtp.greet();
		try {
		    smtp.header(addresses[0], addresses[1]);
		    fail("accepted " + addresses[0] + " / " + addresses[1]);
		} catch (DeviceError e) {
		}
		// Gives any command the client might still send time to reach the peer before the record
		// is checked.
		Thread.sleep(200);
		assertTrue(peer.received.toString(), peer.received.toString().matches("HELO \\S+\n"));
	    } finally {
		peer.close();
	    }
	}
    }

    @Test(timeout = 30000)
    public void bodyLinesStartingWithADot() throws Exception {
	// Each gets a second ".": a lone "." would end the data early.
	SmtpPeer peer = new SmtpPeer("220 vm ready", "250 vm");
	try {
	    SMTP smtp = new SMTP();
	    smtp.connect("127.0.0.1");
	    smtp.greet();
	    smtp.header("a@127.0.0.1", "b@127.0.0.1");
	    smtp.body("hello\r\n.\r\n.net\nworld");
	    peer.join(10000);
	    assertTrue(peer.received.toString(), peer.received.toString().endsWith("\n\nhello\n..\n..net\nworld\n.\nQUIT\n"));
	} finally {
	    peer.close();
	}
    }
}
