/*
 * Routes SMS destinations to driver classes chosen by number prefix. init loads a property file,
 * copies HTTP proxy settings from it into the JVM's system properties and builds prefixDirectory
 * from prefix and class entries. open then finds a prefix that starts the number, instantiates
 * that class reflectively and initializes it with the shared properties and this gateway. The
 * connection later gets its cached short-text converter from this gateway. Observers are notified
 * on init, on open and on each life-cycle call.
 */
package DE.zenlara.followme.useraccess.device.smsdevice;

import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceCapability;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.DeviceNotAvailable;
import DE.zenlara.followme.useraccess.SimpleConverter;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import UK.co.ansa.flexinet.core.FlexiException;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Implementation of DeviceGateway for simple SMS 
 */
public class SMSGateway extends Observable implements DeviceGateway {

    //DeviceCapability
    static final DeviceCapability myCapabilities;
    /**
     * Filled by init; open hands this same object to every connection.
     */
    public Properties smsProperties;
    /**
     * maps TelPrefixes to Implementierer
     */
    public Hashtable prefixDirectory;
    static {
	String[] capableMimeTypes = { "text/plain", "text/xml"};
	myCapabilities = new DeviceCapability(capableMimeTypes);
    }
    
    /**
     * on open(ConnectivityDescription , null) or registry
     * we select a connection implementation
     * and initialize it
     */
    public Connection open(ConnectivityDescription c, DeviceGateway g) throws DeviceNotAvailable, DeviceError {
        SMSConnection theConnection=null;
         String number = c.getNumber();
        String className;
        boolean foundHandler = false;
        // Hashtable enumeration order is unspecified, so when two prefixes both match, such as
        // "+49" and "+49171", either may win; the first match found ends the search.
        Enumeration keys = prefixDirectory.keys();
        while (keys.hasMoreElements()) {
            String prefix = (String) keys.nextElement();
            className = (String) prefixDirectory.get(prefix);
            if (number.startsWith(prefix)) {
                try {
                    // The class needs a public no-argument constructor and must implement
                    // SMSConnection. Any failure here, from loading to the cast, becomes a
                    // DeviceError.
                    theConnection = (SMSConnection) Class.forName(className).newInstance();
                    foundHandler=true;
                } catch (Exception e) {
                    throw new DeviceError("Cannot load SMSConnectionhandler "+className);
                }
                
                try {
                    theConnection.init(number, smsProperties, this);
                } catch (FlexiException e) {
                    throw new DeviceError("Cannot initialise Connection "+className);
                }
                break;
            }
        }
        // A number that no prefix starts is reported as DeviceNotAvailable, not as a DeviceError.
        if (foundHandler==false) throw new DeviceNotAvailable ("No SMS gateway found serving "+number);
	setChanged();
	notifyObservers();
	return theConnection;
    }

    public Connection open(ConnectivityDescription c) throws DeviceError {
        // One open notifies observers twice: first with no argument inside this call, then with
        // "ConnectionOpen:" and the number.
        Connection conn = open(c,null);
	setChanged();
	notifyObservers("ConnectionOpen:"+c.getNumber());
        return conn;
    }

    /**
     * cache an instance of XMLXSLconverter (short text)
     */
    SimpleConverter xmlxslconverter = null;
    public SimpleConverter getSimpleConverter() throws DeviceError{
	if (xmlxslconverter == null) {
	    // Built once and then shared by all connections from this gateway.
	    xmlxslconverter = new XMLXSLconverter("shorttext");
	}
	return xmlxslconverter;
    }

    /**
     * we are sms
     */
    public String getType() {
	return "sms";
    }

    /**
     * init the device gateway from the given properties
     */
    public DeviceGateway init(Properties p) throws DeviceError {
	// The file name comes from the "propertyfile" property, defaulting to smsgateway.properties; a
	// relative name resolves against the working directory.
	loadSMSProperties(p.getProperty("propertyfile","smsgateway.properties"));
	// System properties are a Hashtable, which rejects null values, so all three proxy keys must
	// be in the file. The settings apply to every HTTP connection in the JVM, including the
	// drivers' URL requests.
	System.getProperties().put("http.proxySet",smsProperties.getProperty("DE.zenlara.followme.useraccess.device.SMSGateway.http.proxySet"));
	System.getProperties().put("http.proxyHost",smsProperties.getProperty("DE.zenlara.followme.useraccess.device.SMSGateway.http.proxyHost"));
	System.getProperties().put("http.proxyPort",smsProperties.getProperty("DE.zenlara.followme.useraccess.device.SMSGateway.http.proxyPort"));
	setChanged();
	notifyObservers();
	return this;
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

    private void loadSMSProperties(String filename) throws DeviceError {
        smsProperties = new Properties();
	prefixDirectory = new Hashtable();
        try (FileInputStream in = new FileInputStream(filename)) {
            // A missing or unreadable file is printed and thrown as DeviceError.
            smsProperties.load( in );
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceError("Cannot read SMS property file " + filename + ": " + e);
        }
        
        // A key such as DE.zenlara.followme.useraccess.device.SMSGateway.vector.prefix splits into
        // eight dot-separated tokens: six fixed ones, the driver name and "prefix". Its value, for
        // example "+49171", is mapped to the value of the matching ...SMSGateway.vector.class key.
        Enumeration en = smsProperties.propertyNames();
        String Constant = "DE.zenlara.followme.useraccess.device.SMSGateway.";
	int NofTokens = 8;
        while (en.hasMoreElements()) {
            String line = (String) en.nextElement();
            if (line.startsWith(Constant)) {
		StringTokenizer lineTok = new StringTokenizer(line,".");
		if ( lineTok.countTokens() == NofTokens ) {
		    // skip to the seventh token
		    for (int i=1;i<=6;i++) {
			lineTok.nextToken();
		    }
		    String Implementierung = lineTok.nextToken();
		    String prefix = lineTok.nextToken();
		    
		    // we have to store the prefix
		    if (prefix.equals("prefix")) {
			// Other eight-token keys, such as a driver's class entry or the proxy keys, never
			// reach here. A driver with a prefix but no class entry makes put throw, since
			// Hashtable takes no null values. A repeated prefix keeps whichever entry comes last
			// in enumeration.
			String prefixstring = smsProperties.getProperty(line);
			String classname = smsProperties.getProperty(Constant + Implementierung +".class");
			prefixDirectory.put(prefixstring,classname);
			
		    }
		}
            }
        }
    }

    public DeviceCapability getCapability() {
	return myCapabilities;
    }

}
