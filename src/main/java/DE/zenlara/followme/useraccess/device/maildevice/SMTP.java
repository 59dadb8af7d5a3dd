package DE.zenlara.followme.useraccess.device.maildevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.DeviceError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A class that sends bytearrayoutputstream (ASCII data) to a mailhost
 */
class SMTP {
    private Socket client;
    /**
     * The standard SMTP port. connect always uses it.
     */
    private short port = 25;
    private PrintWriter out;	// to server
    private BufferedReader in;	// from server

    /**
     * expect - read an answer from in and expect to find code at beginning
     * throw Exception if not found
     */
    private void expect(String code, String msg) throws IOException, DeviceError {
	String inputLine;
	Debug.trace(this,"Expect:" + code + "," + msg); 
	inputLine = in.readLine();
	Debug.trace(this,inputLine);
	// Only the reply code prefix is checked, not the rest of the line.
	if (inputLine == null || !inputLine.startsWith(code)) {
	    client.close();
	    throw new DeviceError("Internal Error: Mail Connection can't be opened: " + msg + ":" + inputLine);
	}
	
	// read some more lines if this is a muliline-answer
	while (inputLine.startsWith(code + "-")) {
	    // Multiline replies mark every line except the last with "code-". For "250-a", "250-b",
	    // "250 ok" the loop reads until "250 ok".
	    inputLine = in.readLine();
	    Debug.trace(this,inputLine);
	}
	return;
    }
    
    /**
     * constructor
     */
    public SMTP() {

    }

    /**
     * open a connection to the host given, throw Exception if not successful
     */
    public void connect(String host) throws DeviceError {
	try {
	    Debug.trace(this,"smtp connect(" + host + "," + port + ")");
	    // Both socket and security failures are reported as DeviceError with host and port.
	    client = new Socket(host, port);
	    Debug.trace(this,"smtp connect(" + host + "," + port + ")");
	    // Get streams for I/O to/from server
	    // SMTP ends its lines with CR LF, whatever the platform's line separator is.
	    out = new PrintWriter(client.getOutputStream(), true) { public void println() { print("\r\n"); flush(); } };
	    in = new BufferedReader(new InputStreamReader(client.getInputStream()));
	   
	    return;
	} catch (SecurityException e) {
	    throw new DeviceError("Internal Error: MailConnection SMTP.connect: security Exception at " + host + ":" + port);
	} catch (IOException e) {
	    throw new DeviceError("Internal Error: MailConnection SMTP.connect: IO Exception at " + host + ":" + port);
	}
    }

    /**
     * greet the host given in connect
     */
    public void greet()throws UnknownHostException, IOException,DeviceError {
	expect("220","no greeting");
	String h = InetAddress.getLocalHost().toString();
	int i = h.indexOf('/');
	h = h.substring(0,i);
	Debug.trace(this,"HELO " + h);
	out.println("HELO " + h);
	expect("250","helo");
    }

    /**
     * give sender and receiver (for mail From: and To: header)
     */
    public void header(String sender, String receiver) throws IOException,DeviceError {
	// Both addresses are checked before anything is sent, so a CR or LF cannot start an extra
	// command line. A null address passes the check.
	checkAddress(sender);
	checkAddress(receiver);
	Debug.trace(this,"MAIL FROM: <" + sender + ">");
	// The order MAIL FROM, RCPT TO, DATA is required by SMTP. Each step waits for its reply code
	// before the next.
	out.println("MAIL FROM: <" + sender + ">");
	expect("250","MAIL FROM");
	
	Debug.trace(this,"RCPT TO: <" + receiver + ">");
	out.println("RCPT TO: <" + receiver + ">");
	expect("250","RCPT TO:");
    
	Debug.trace(this,"DATA");
	out.println("DATA");
	expect("354","DATA");

	// After 354 everything written is message data, so these two lines become the first header
	// lines of the mail.
	Debug.trace(this,"From: " + sender);
	out.println("From: " + sender);
	Debug.trace(this,"To: " + receiver);
	out.println("To: " + receiver);
    }

    /**
     * a mail address must fit on a single command line
     */
    private static void checkAddress(String address) throws DeviceError {
	if (address != null && (address.indexOf('\r') >= 0 || address.indexOf('\n') >= 0))
	    throw new DeviceError("Invalid mail address: line breaks are not allowed");
    }

    /**
     * The body must be a ASCII-string ( separated by '\n')
     */
    public void body(String body) throws DeviceError, IOException {
	// The empty line separates the headers written in header() from the body.
	out.println();
	// A body line starting with "." gets a second one, so that no body line ends the data early.
	out.println(body.replaceAll("(?m)^\\.", ".."));
	// A line holding only "." ends the message data. The server then confirms with 250.
	out.println(".");
	expect("250","end of data");

	Debug.trace(this,"QUIT\r\n");
	out.println("QUIT\r\n");
	expect("221","quit");
	client.close();
    }
}
