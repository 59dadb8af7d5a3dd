package DE.zenlara.followme.useraccess;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConnectivityDescription implements Serializable {
    /** device type, e.g. sms */
    public String Devtype;

    /** reference to the destination device 
     */
    public String Devnumber;

    /** host address of the "first responsible UA" */
    public String Devhost;

    /** capabilities of the device */
    public DeviceCapability DevCap;

    
    static final String localhost = "127.0.0.1";

    
    public ConnectivityDescription ()
      {
      }
      
    /**
     * Defaults to an empty capability list rather than null.
     */
    public ConnectivityDescription (String type, String number, String host)
    {init(type, number, host, new DeviceCapability(new String[0]));}

    public ConnectivityDescription (String type, String number, String host, DeviceCapability Cap)
    {init(type, number, host, Cap);}
    
    private void init (String type, String number, String host, DeviceCapability Cap)
      {
	Devtype=type;
	Devnumber = number;
	DevCap=Cap;
	try {
	    // Storing the IP text lets lookups such as "UA@"+host compare resolved addresses rather
	    // than names.
	    Devhost = InetAddress.getByName(host).getHostAddress();
	} catch (UnknownHostException e) {
	    Debug.trace(this, "Host "+host+" not found, assuming localhost ("+localhost+")");
	    Devhost = localhost;
	}
      }
        
    /* Getters */
    public String getType()    { return Devtype;}
    public String getNumber()  { return Devnumber;}
    public String getHost()    { return Devhost; }

    public String toString() {
      return Devtype + "." + Devnumber + "@" + Devhost + " with " + DevCap;
    }
    public DeviceCapability getCapabilities() {
      return DevCap;      
    }
}
