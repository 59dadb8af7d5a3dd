/*
 * Gateway of type "fax" that produces FaxConnection2 instances and reports its lifecycle to
 * java.util.Observable observers. init, open, AddConnection, RemoveConnection and destroy each
 * mark the object changed and notify without an argument. Observers thus learn that something
 * happened, but not what.
 */
package DE.zenlara.followme.useraccess.device.faxdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceCapability;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.SimpleConverter;
import DE.zenlara.followme.useraccess.device.httpdevice.HttpConverter;

import java.util.Observable;
import java.util.Properties;

/**
* Device gateway of type "fax" that opens fax connections which publish
* the document through an http connection before faxing it.
*/

public class FaxGateway2 extends Observable implements DeviceGateway{

    public Connection open(ConnectivityDescription cd) throws DeviceError {
	Debug.trace(this,cd.toString());
	FaxConnection2 fc2 = new FaxConnection2();
	// A DeviceError from FaxConnection2.init propagates from here, and observers are then not
	// notified.
	fc2.init (cd.getNumber(),FaxParameter);
        setChanged();
        notifyObservers();
	return fc2;
    }

    public String getType() {
	return "fax";
    }

    public DeviceGateway init(Properties p) {
	// Must precede open, which hands these properties to every new connection.
	FaxParameter=p;
        setChanged();
        notifyObservers();
	return this;
    }
   
    
  public SimpleConverter getSimpleConverter() throws DeviceError {
      if (xmlxslConverter == null) {
           // Created on the first call as an HttpConverter and reused afterwards.
           xmlxslConverter = new HttpConverter();
      }
      return xmlxslConverter;
   }

   public void AddConnection() {
        setChanged();
        notifyObservers();
   }
    public void RemoveConnection() {
        setChanged();
        notifyObservers();
    }

    public void destroy() {
        setChanged();
        notifyObservers();
    }
    
    public DeviceCapability getCapability() {
	return myCapabilities;
    }
    
    static final DeviceCapability myCapabilities = new DeviceCapability (new String[] {
	"text/plain", "text/xml", "text/html", "image/gif", "image/jpeg", "text/html"}  );
    
    public Properties FaxParameter;
    SimpleConverter xmlxslConverter = null;
}
