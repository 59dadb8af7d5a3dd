/*
 * Stand-in for the serial port API (a device): thrown when a port is opened that is open already.
 */
package javax.comm;

public class PortInUseException extends Exception {

    public PortInUseException(String message) {
	super(message);
    }
}
