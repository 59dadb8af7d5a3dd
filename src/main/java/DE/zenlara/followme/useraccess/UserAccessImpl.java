/*
 * Registers this UserAccess with the FlexiNet trader and loads device gateways from a properties
 * file. Each gateway is created by reflection from its "class" setting, initialised with its own
 * settings and added to deviceGatewayTable. If the UATrader property names a trader, that trader
 * also registers the gateways. Requests carry a ConnectivityDescription and resolve to a gateway
 * in one of three ways: through that UATrader; through this instance's table when the host is
 * local; or through the UserAccess that another host registered under the same "UA@" naming
 * scheme.
 */
package DE.zenlara.followme.useraccess;

import DE.zenlara.followme.tempStuff.Debug;

import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.test.FNetTest;
import UK.co.ansa.flexinet.trivtrader.FNetTrader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;

public class UserAccessImpl extends Observable implements UserAccess {

    /**
     * Maps each added gateway to its type string. The keys are the gateways themselves, so
     * getLocalDevice scans keys and compares getType, and adding the same gateway twice keeps one
     * entry.
     */
    public Hashtable deviceGatewayTable = new Hashtable();
    /**
     * Stays null unless the UATrader property resolves. When set, getDeviceGateway hands every
     * lookup to it. It is assigned before the device loop, so gateways loaded in the constructor
     * are registered with it too.
     */
    protected UATrader uatrader;
    
    public UserAccessImpl (String propertyFileName) throws DeviceError {
		this.propertyFileName = propertyFileName;

		// Get my IP address:
		try {
			// The name is "UA@" followed by this host's IP address text. getDeviceGateway builds
			// the same string from a remote host's address to find that host's UserAccess through
			// the trader.
			myName = "UA@"+ InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			throw new DeviceError("Error when getting actual Host IP address");
		}
		
		// Registrate the userAccess with the trader
		FNetTrader trader;
		try {
			// Creating trader-Connection
			trader = FNetTest.getTrader();
			// Registration comes before the properties are read. This instance is therefore
			// visible in the trader while its gateways are still being loaded.
			trader.put(myName, this, UserAccess.class);
		
		} catch (FlexiException e) {
			throw new DeviceError("FlexiNet Error when registering UserAccess with trader");
		} catch (Exception e) {
			throw new DeviceError("Error when registering UserAccess with trader");
		}
		// getting additional properties (like uatrader)
		// which must have already been started

		// reading the properties File (e.g. UserAccess.1.properties)
		Properties allProperties = new Properties ();
		try {
			FileInputStream pFile = new FileInputStream (	propertyFileName);
			try {
				allProperties.load(pFile);
			} finally {
				// The stream is closed whether or not load succeeds.
				pFile.close();
			}
		} catch (FileNotFoundException e) {
			throw new DeviceError("PropertyFile not found: "+propertyFileName);
		} catch (IOException e) {
			throw new DeviceError("Problems while reading PropertyFile: "+propertyFileName);
		}
		// get uaTrader
		String uatr = allProperties.getProperty("UATrader","");
		// An absent or empty UATrader property leaves uatrader null. A name the trader cannot
		// resolve also leaves it null and is only traced.
		if (!(uatr.equals(""))) {
			Debug.trace (this, "Looking for UA trader "+uatr);
			uatrader = (UATrader) trader.get(uatr);
			if (uatrader == null) Debug.trace (this, "No UA trader found");
		}
		

		// initialize all available device gateways (foreach Device0... DeviceN)
		// get all property-names
		Enumeration en = allProperties.propertyNames();

		// loop over all entries
		while (en.hasMoreElements()) {
			// get the next prop key
			String nextEl = (String) (en.nextElement());
			// see whether Device is at beginning
			
			if (nextEl.startsWith("Device")) {
	
				// build properties for this device type starting with device name having .
				Properties deviceProperties = new Properties();
				// get name of device
				String deviceName = allProperties.getProperty(nextEl);
				// The value of each key starting with "Device" names a device, e.g. Device0=fax
				// names fax. That device's settings are all keys of the form name.rest.
				Debug.trace (this, "Found type: "+ deviceName);
	
				Enumeration en1 = allProperties.propertyNames();
				while (en1.hasMoreElements()) {
					String nextEl1 = (String) (en1.nextElement());
					// see whether the device name followed by '.' is at beginning
					if (nextEl1.startsWith(deviceName)) {
						// Example with device name fax: key fax.class=X becomes class=X in
						// deviceProperties. Key faxline.x is skipped because the character after
						// the prefix is not a dot.
						if (nextEl1.charAt(deviceName.length()) == '.') {
							deviceProperties.put(nextEl1.substring(deviceName.length()+ 1),allProperties.getProperty(nextEl1));
						}
					}
				}
				//--------------------------------------------------------------------
				// initialize device
				try {
					// get name of class
					String className = (String) deviceProperties.get("class");
					// "class" must name a DeviceGateway implementation, which is created through
					// its no-argument constructor.
					if (className == null) {
						throw new DeviceError("No class defined for device " + deviceName);
					}
					DeviceGateway devGate = null;
					try {
						devGate = (DeviceGateway) Class.forName(className).newInstance();
					} catch (ClassNotFoundException e) {
						throw new DeviceError("There is not class " + className + " for the Device " + deviceName);
					} catch (InstantiationException e) {
						throw new DeviceError("Error when instatiating" + className);
					} catch (IllegalAccessException e2) {
						throw new DeviceError("Illegal Access to DeviceGateway" + className);
					}
					// The gateway that init returns is the one registered, and it may differ from
					// devGate.
					devGate = devGate.init(deviceProperties);
					addDeviceGateway(devGate);
				} catch (DeviceError de) {
					// A failure of one device is traced with its stack trace, and the loop
					// continues with the remaining keys.
					Debug.trace(this, "Device Gateway " + deviceName+ " could not be created or initialized. Reason:");
					de.printStackTrace(System.out);
				}
				//---------------------------------------------------------------------
			}
		}
	}

    public Connection openConnection(ConnectivityDescription cd)
	throws DeviceNotAvailable, DeviceError {
	    DeviceGateway dg;
	    Debug.trace(this,"OpeningRequest for "+cd);
	    dg = getDeviceGateway(cd);
	    // Uses whichever gateway getDeviceGateway chose; its exceptions propagate unchanged.
	    return dg.open (cd);
	}
    public SimpleConverter getSimpleConverter(ConnectivityDescription cd) throws DeviceNotAvailable,
    DeviceError {
	    DeviceGateway dg;
	    Debug.trace(this,"OpeningRequest for "+cd);
	    dg = getDeviceGateway(cd);
	    return dg.getSimpleConverter();
	}


    public DeviceGateway getDeviceGateway(ConnectivityDescription cd)
	throws DeviceNotAvailable, DeviceError {
	    Debug.trace(this,"getDeviceGateway for " +cd);

	    // A UATrader, when present, takes precedence over host-based resolution.
	    if (uatrader != null) {
		    Debug.trace (this, "  resolving it with UAtrader " + uatrader);
		    return uatrader.lookup(cd);
	    }
	
	    try {
		    InetAddress addr = InetAddress.getByName(cd.getHost());
		    DeviceGateway devgate = null;
		    // Only an address equal to InetAddress.getLocalHost() counts as local. Any other
		    // address is resolved through the trader.
		    if (addr.equals(InetAddress.getLocalHost())) {
			Debug.trace(this,"find local device");
			devgate = getLocalDevice(cd.getType());
			if (devgate != null) return devgate;
			else {
				throw new DeviceError("Device of type " + cd.getType() +" not available");

			}
		    } else {
			    Debug.trace(this,"looking for remote device:" + cd.getType() +"!!!");
			    UserAccess ua = null;
			    FNetTrader trader = FNetTest.getTrader();
			    String uaName = "UA@"+addr.getHostAddress();
			    Debug.trace(this,"get(" +uaName );
			    // The remote instance is asked only for its own local device, so resolution stops
			    // at that host.
			    ua = (UserAccess) trader.get(uaName);
			    if (ua == null) throw new DeviceNotAvailable("No UserAccess registered as "+uaName);
			    devgate = ua.getLocalDevice(cd.getType());
			    if (devgate != null) return devgate;
			    else throw new DeviceNotAvailable("Cannot open remote device for "+ cd);
		    }
	    } catch (UnknownHostException e) {
	    	throw
	    	new DeviceError(
	    	"Host of remote UserAccess not found: "
	    	+cd.getHost());
	    }
	}
	
    public DeviceGateway getLocalDevice(String typeName)
	throws DeviceNotAvailable, DeviceError {
	    Debug.trace(this,"getDevice(" +typeName +")");
	    // Linear scan in which the first gateway whose type equals typeName wins. With several
	    // gateways of one type, Hashtable order decides which is returned. With none,
	    // DeviceNotAvailable is thrown instead of returning null.
	    Enumeration typeEnum = deviceGatewayTable.keys();
	    while (typeEnum.hasMoreElements()) {
	    	DeviceGateway devgate =
	    		(DeviceGateway)(typeEnum.nextElement());
	    	Debug.trace(this, "Found:" + devgate.getType() );
	    	if (devgate.getType().equals(typeName)) {
		    return devgate;
		}
	    }
	    throw new DeviceNotAvailable("Device of type " +typeName +" not found");
	}

    public void addDeviceGateway(DeviceGateway d) {
	    String type = d.getType();
	    Debug.trace(this,"New GW:"+type+",dev :"+d);
	    deviceGatewayTable.put(d, type);
	    if (uatrader != null)
			uatrader.register(d, this);
	}
	
    public void removeDeviceGateway(DeviceGateway d) {
	    // The order is: unregister from the UATrader, drop from the table, then destroy. A
	    // FlexiException from any step is only traced, and the steps after it are skipped.
	    try {
		    if (uatrader != null)
		    	uatrader.unRegister (d, this);
		    deviceGatewayTable.remove(d);
		    d.destroy();
	    } catch (FlexiException e) {
	    	Debug.trace(this,"Cannot destroy "+ d +" because of network problems.");
	    }  
       
	}


    public String propertyFileName; 
    public String myName;


}
