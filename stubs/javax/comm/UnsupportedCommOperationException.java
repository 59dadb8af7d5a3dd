/*
 * Stand-in for the serial port API (a device): a port setting that the port cannot take.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
	super(message);
    }
}
