/*
 * Gateway of type "fax" that keeps the properties given to init. It passes them to each new
 * FaxConnection along with the number from the connectivity description. init must precede open,
 * because FaxParameter is null until then.
 */
package DE.zenlara.followme.useraccess.device.faxdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceCapability;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.SimpleConverter;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import java.util.Properties;

/**
* Device gateway of type "fax" that opens fax connections to a given number.
*/

public class FaxGateway implements DeviceGateway{

    public Connection open(ConnectivityDescription cd) {
	Debug.trace(this,cd.toString());
	// Each call creates a new connection; fc keeps only the latest one.
	fc = new FaxConnection();
	fc.init (cd.getNumber(),FaxParameter);
	return fc;
    }

    public String getType() {
	return "fax";
    }

    public DeviceGateway init(Properties p) {
	FaxParameter=p;
	return this;
    }
   
    
  public SimpleConverter getSimpleConverter() throws DeviceError {
      // Created on the first call, and the same instance is returned afterwards.
      if (xmlxslConverter == null) {
           xmlxslConverter = new XMLXSLconverter ("statichtml");
      }
      return xmlxslConverter;
   }

   public void AddConnection() {}
   public void RemoveConnection() {}

    public void destroy() {
    }
    
    public DeviceCapability getCapability() {
	return myCapabilities;
    }
    
    /**
     * Shared by all instances; "text/html" appears twice in the list.
     */
    static final DeviceCapability myCapabilities = new DeviceCapability (new String[] {
	"text/plain", "text/xml", "text/html", "image/gif", "image/jpeg", "text/html"}  );
    
    FaxConnection fc;
    Properties FaxParameter;
    SimpleConverter xmlxslConverter = null;
}
