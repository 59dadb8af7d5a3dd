/*
 * Creates mail connections for a destination address and tells observers about its life cycle.
 * init must run before open, because every connection reads the mail host and sender from the
 * properties stored there. open hands each new connection this gateway, through which it reaches
 * the single lazily built text converter. Capabilities are fixed for all instances to plain text
 * and XML.
 */
package DE.zenlara.followme.useraccess.device.maildevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceCapability;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.SimpleConverter;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import UK.co.ansa.flexinet.core.FlexiException;

import java.util.Observable;
import java.util.Properties;

public class MailGateway extends Observable implements DeviceGateway {
    //DeviceCapability
    static final DeviceCapability myCapabilities;
    static {
	String[] capableMimeTypes = { "text/plain", "text/xml"};
	myCapabilities = new DeviceCapability(capableMimeTypes);
    }
    
    /**
     * Holds only the most recently opened connection; each open replaces it.
     */
    MailConnection mc;
    Properties MailParameter;

    /**
     * on open(ConnectivityDescription) we create a new
     * MailConnection, initialize it and return it as Connection
     */
    public Connection open(ConnectivityDescription c) throws DeviceError{
	try {
	    Debug.trace(this,c.toString());
	    mc = new MailConnection();
	    mc.init(c.getNumber(), MailParameter,this);
	    setChanged();
	    // Observers receive "ConnectionOpen:" followed by the destination address.
	    notifyObservers("ConnectionOpen:"+c.getNumber());
	    return mc;
	} catch (FlexiException e) { // should never occur
	    throw new DeviceError("Can't open Mail-Connection : " + e.getMessage());
	}
    }

    /**
     * cache an instance of XMLXSLconverter
     */
    SimpleConverter xmlxslConverter = null;
    public SimpleConverter getSimpleConverter() throws DeviceError{
	//always text
	if (xmlxslConverter == null) {
	    // Built on first use and then shared by every connection from this gateway.
	    xmlxslConverter = new XMLXSLconverter("text");
	}
	return xmlxslConverter;
    }

    /**
     * we are mail
     */
    public String getType() {
	return "mail";
    }

    /**
     * init the device gateway from the given properties
     */
    public DeviceGateway init (Properties p) {
	this.MailParameter = p;
	setChanged();
	notifyObservers();
	return this;
    }
    
    /**
     * These life-cycle calls only notify observers, with no argument.
     */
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

}
