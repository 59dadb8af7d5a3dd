/*
 * Shared base for SMS connections: it turns a document into text and passes it, with the stored
 * number, to the subclass's sendSMS. The gateway instantiates a subclass reflectively and calls
 * init before send. init must come first because send needs the gateway's cached short-text
 * converter and subclasses read their URL parts and service times from the stored properties.
 */
package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.tempStuff.Debug;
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
 * An SMS-Connection to a number; subclasses implement
 * the actual sending
 */
public abstract class SMSBasicConnection implements SMSConnection {

    protected String telnumber;
    /**
     * The gateway's whole SMS property set, the same object for all its connections.
     */
    Properties properties;
    SMSGateway parent;
    
   /**
    * initialize Connection 
    * used by
    * {@link SMSGateway#open(DE.zenlara.followme.useraccess.ConnectivityDescription)}
    */
   public void init (String dest, Properties p, SMSGateway g) {
      parent = g;
      telnumber = dest;
      properties = p;
   }

   /**
    * display Document on device
    */
   public void send(Document doc) throws DeviceError, DeviceTemporaryNotAvailable {
      try {
	 Debug.trace(this,"Document arrived");
	 ExternalRepresentation out = parent.getSimpleConverter().convert(doc);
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
	 StreamUtilities.copy(extRep.getInputStream(), baos);
	 // The buffered bytes are decoded with the platform's default charset before sending.
	 sendSMS(telnumber,baos.toString());  // implemented by subclasses
      } catch (IOException e) {
	 throw new DeviceError("Cannot copy output to SMS-Gateway: " + e);
      } catch (FlexiException e) {
	 e.printStackTrace(System.out);
	 throw new DeviceError("Problems with FlexiNet");
      }
   }

    /**
     * implemented by the concrete driver
     */
    protected abstract void sendSMS(String number, String msg) throws DeviceError, DeviceTemporaryNotAvailable;

   /**
    * Nothing is held open between messages here, so there is nothing to release.
    */
   public void close()
    {
    }
}
