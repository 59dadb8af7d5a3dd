/*
 * Stand-in for the serial port API (a device). The serial ports are named by the system
 * property javax.comm.ports, e.g. "COM2=/tmp/com2.out,COM3=/tmp/com3.out": each port writes
 * what is sent to it into its file.
 */
package javax.comm;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.Enumeration;

public class CommPortIdentifier {

    public static final int PORT_SERIAL = 1;

    /** Ports that are open now, by name: shared by all identifiers of this process. */
    private static final Hashtable openPorts = new Hashtable();

    private final String name;
    final String file;

    private CommPortIdentifier(String name, String file) {
	this.name = name;
	this.file = file;
    }

    public static Enumeration getPortIdentifiers() {
	Vector ports = new Vector();
	StringTokenizer st = new StringTokenizer(System.getProperty("javax.comm.ports", ""), ",");
	while (st.hasMoreTokens()) {
	    String entry = st.nextToken().trim();
	    int eq = entry.indexOf('=');
	    if (eq > 0)
		ports.addElement(new CommPortIdentifier(entry.substring(0, eq), entry.substring(eq + 1)));
	}
	return ports.elements();
    }

    public String getName() {
	return name;
    }

    public int getPortType() {
	return PORT_SERIAL;
    }

    /**
     * Opens the port for owner, waiting up to timeout ms for another owner to close it; a port
     * that is still open then is a PortInUseException.
     */
    public SerialPort openPort(String owner, int timeout) throws PortInUseException {
	synchronized (openPorts) {
	    long until = System.currentTimeMillis() + timeout;
	    while (openPorts.containsKey(name) && System.currentTimeMillis() < until) {
		try {
		    openPorts.wait(Math.max(1, until - System.currentTimeMillis()));
		} catch (InterruptedException e) {
		    break;
		}
	    }
	    if (openPorts.containsKey(name))
		throw new PortInUseException(name + " is owned by " + openPorts.get(name));
	    openPorts.put(name, owner);
	}
	return new SerialPort(this);
    }

    void release() {
	synchronized (openPorts) {
	    openPorts.remove(name);
	    openPorts.notifyAll();
	}
    }
}
