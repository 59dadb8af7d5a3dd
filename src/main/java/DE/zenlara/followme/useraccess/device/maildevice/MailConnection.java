/*
 * Sends each document as one e-mail to a fixed address. The gateway creates the connection and
 * calls init, which takes the mail host and sender from the gateway's properties and the receiver
 * from the destination. send converts the document with the gateway's shared converter, sendraw
 * buffers the result in memory, and sendmail runs a fresh SMTP session for that single message, so
 * nothing is left open for close to release.
 */
package DE.zenlara.followme.useraccess.device.maildevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.util.StreamUtilities;

import UK.co.ansa.flexinet.core.FlexiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A mail-Connection to a receiver
 */
public class MailConnection implements Connection {
    /**
     * mailhost used for this Connection
     */
    private String mailhost;
    private String sender;
    private String receiver;
    /**
     * Source of the converter used by send; set only by init.
     */
    private MailGateway myGW;

    /**
     * initialize Connection
     */
    public void init(String dest, Properties p, MailGateway g) {
	myGW = g;
	// Host and sender are read once here, so property changes after init do not reach this
	// connection.
	mailhost = p.getProperty("mailhost");
	sender = p.getProperty("sender");
	receiver = dest;
    }

    /**
     * display Document on device
     */
    public void send(Document doc) throws DeviceError, DeviceTemporaryNotAvailable {
	try {
	    Debug.trace(this, "Document arrived");
	    ExternalRepresentation out = myGW.getSimpleConverter().convert(doc);
	    sendraw(out);
	} catch (FlexiException e) {  // should never happen
	    e.printStackTrace(System.out);
	    throw new DeviceError("Problems with FlexiNet");
	}
    }
    
    /**
     * display ExternalRepresentation on device
     */
    public void sendraw(ExternalRepresentation extRep) throws DeviceError {
	try {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // The whole representation is read before any network traffic, so a read failure never
	    // starts a half-sent mail.
	    StreamUtilities.copy(extRep.getInputStream(), baos);
	    sendmail(baos);
	    
	} catch (IOException e) {
	    throw new DeviceError("Cannot copy output to SMS-Gateway: " + e);
	} catch (FlexiException e) {
	    e.printStackTrace(System.out);
	    throw new DeviceError("Problems with FlexiNet");
	}
    }

    /**
     * send the message contained in out as an e-mail to this.receiver
     */
    private void sendmail(ByteArrayOutputStream out) throws DeviceError {
	try {
	    // The SMTP calls must run in this order: connect, greet, header, then body, which also
	    // sends QUIT and closes the socket. Any failure, including a rejected address, becomes a
	    // DeviceError carrying the cause's message.
	    SMTP smtp = new SMTP();
	    Debug.trace(this,"sendmail to "+mailhost);
	    smtp.connect(mailhost);
	    smtp.greet();
	    smtp.header(sender,receiver);
	    smtp.body(out.toString());
	} catch (Exception e) {
	    throw new DeviceError("Error during sending E-Mail: " + e.getMessage());
	}

    }
    public void close()
    {
    }
}
