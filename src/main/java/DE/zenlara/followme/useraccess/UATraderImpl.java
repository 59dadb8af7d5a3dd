package DE.zenlara.followme.useraccess;

import DE.zenlara.followme.tempStuff.Debug;

import UK.co.ansa.flexinet.test.FNetTest;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps the device gateways that the UserAccess servers register, each with its UserAccess, and
 * finds a gateway or a UserAccess for a description.
 */
public class UATraderImpl implements UATrader {

    /* registered gateway -> the UserAccess that registered it */
    protected Hashtable gateways = new Hashtable();

    public void register(DeviceGateway dg, UserAccess ua) {
	Debug.trace(this, "register "+dg.getType()+" of "+ua);
	gateways.put(dg, ua);
    }

    public void unRegister(DeviceGateway dg, UserAccess ua) {
	Debug.trace(this, "unRegister "+dg.getType()+" of "+ua);
	gateways.remove(dg);
    }

    public DeviceGateway lookup(ConnectivityDescription cd) throws DeviceNotAvailable {
	Debug.trace(this, "lookup "+cd);
	DeviceGateway dg = find(cd.getType(), null, cd.getCapabilities());
	if (dg == null)
	    throw new DeviceNotAvailable("No gateway registered for "+cd);
	return dg;
    }

    public DeviceGateway lookup(String mimeHeader, DeviceCapability cap) throws DeviceNotAvailable {
	Debug.trace(this, "lookup "+mimeHeader+" with "+cap);
	DeviceGateway dg = find(null, mimeHeader, cap);
	if (dg == null)
	    throw new DeviceNotAvailable("No gateway registered for "+mimeHeader);
	return dg;
    }

    public UserAccess lookupUA(String id, DeviceCapability cap) throws DeviceError {
	Debug.trace(this, "lookupUA "+id+" with "+cap);
	DeviceGateway dg = find(id, null, cap);
	if (dg == null)
	    throw new DeviceNotAvailable("No UserAccess registered a gateway of type "+id);
	return (UserAccess) gateways.get(dg);
    }

    public UserAccess lookupUA(String id, DeviceCapability cap, Object config) throws DeviceError {
	return lookupUA(id, cap);
    }

    /**
     * The first registered gateway of that type (if given), listing that MIME type (if given),
     * that supports cap.
     */
    private DeviceGateway find(String type, String mimeHeader, DeviceCapability cap) {
	for (Enumeration e = gateways.keys(); e.hasMoreElements(); ) {
	    DeviceGateway dg = (DeviceGateway) e.nextElement();
	    DeviceCapability has = dg.getCapability();
	    if ((type == null || type.equals(dg.getType()))
		&& (mimeHeader == null || has.IsSupported(mimeHeader))
		&& has.supports(cap))
		return dg;
	}
	return null;
    }

    /**
     * Starts a UA trader and puts it in the trader under the name given as the argument.
     */
    public static void main(String[] args) {
	try {
	    UATraderImpl uat = new UATraderImpl();
	    FNetTest.getTrader().put(args[0], uat, UATrader.class);
	    Debug.trace(uat, "UA trader "+args[0]+" started");
	    // Parks the main thread so the process stays up while the UA trader serves calls.
	    Thread.currentThread().suspend();
	} catch (Exception e) {
	    Debug.trace(null, "Exception: "+e);
	    e.printStackTrace();
	}
    }
}
