/*
 * Plays the server side of one SMTP session in its own thread. The constructor binds the socket
 * and starts the thread; run answers each command with a fixed reply and appends every client line
 * to received; close shuts both sockets. Lines are split only at CR LF, so a test can see whether
 * a client ended its lines properly. Between DATA and a lone "." lines are recorded without any
 * reply, and the "." itself gets 250.
 */
package DE.zenlara.followme.useraccess.device.maildevice;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Test peer: one SMTP session on 127.0.0.1:25 (the port SMTP always uses), recording each line. */
public class SmtpPeer extends Thread {
    private final ServerSocket server;
    private Socket session;
    private final String greeting, heloReply;
    /** every line the client sent, each ended by \n */
    public final StringBuffer received = new StringBuffer();

    public SmtpPeer(String greeting, String heloReply) throws IOException {
	this.greeting = greeting;
	this.heloReply = heloReply;
	// The socket is bound before start(), so a client connecting right after construction finds
	// the port open. A backlog of 1 is enough for a single session.
	server = new ServerSocket(25, 1, InetAddress.getLoopbackAddress());
	// If no client connects, accept throws after 30 s, and the thread ends through the catch.
	server.setSoTimeout(30000);
	setDaemon(true);
	start();
    }

    public void run() {
	try (Socket s = server.accept()) {
	    session = s;
	    s.setSoTimeout(30000);
	    InputStream in = new BufferedInputStream(s.getInputStream());
	    out = new OutputStreamWriter(s.getOutputStream());
	    // A multi-line greeting is sent as one string that holds its own inner CR LF; reply adds
	    // only the final one.
	    reply(greeting);
	    String line;
	    boolean data = false;
	    while ((line = readLine(in)) != null) {
		received.append(line).append('\n');
		String cmd = line.toUpperCase();
		if (data) {
		    if (line.equals(".")) {
			data = false;
			reply("250 queued");
		    }
		} else if (cmd.startsWith("HELO"))
		    reply(heloReply);
		else if (cmd.startsWith("DATA")) {
		    data = true;
		    reply("354 go on");
		} else if (cmd.startsWith("QUIT")) {
		    reply("221 bye");
		    break;
		} else
		    reply("250 ok");
	    }
	} catch (IOException e) {
	} finally {
	    close();
	}
    }

    /**
     * Set in run before the first reply, and used by reply only on the peer thread.
     */
    private Writer out;

    /** A line ended by CR LF, as SMTP ends its lines; a bare LF stays in the line. */
    private static String readLine(InputStream in) throws IOException {
	StringBuilder line = new StringBuilder();
	// For example, the bytes a, LF, b, CR, LF give "a\nb". At the end of input a partial line is
	// still returned, and only an empty remainder gives null, which ends run's loop.
	for (int c; (c = in.read()) != -1; ) {
	    line.append((char) c);
	    if (c == '\n' && line.length() > 1 && line.charAt(line.length() - 2) == '\r')
		return line.substring(0, line.length() - 2);
	}
	return line.length() > 0 ? line.toString() : null;
    }

    private void reply(String lines) throws IOException {
	out.write(lines + "\r\n");
	out.flush();
    }

    /**
     * Closing the server socket unblocks a pending accept, and closing the session unblocks a
     * pending read. Closing an already closed socket does nothing, so both the test and run's
     * finally block may call this.
     */
    public void close() {
	try {
	    server.close();
	    if (session != null)
		session.close();
	} catch (IOException e) {
	}
    }
}
