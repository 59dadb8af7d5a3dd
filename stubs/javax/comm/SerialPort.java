/*
 * Stand-in for the serial port API (a device): an open serial port writes what is sent to it
 * into the file that its CommPortIdentifier names.
 */
package javax.comm;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPort {

    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;

    private final CommPortIdentifier id;
    private OutputStream out;

    SerialPort(CommPortIdentifier id) {
	this.id = id;
    }

    public OutputStream getOutputStream() throws IOException {
	if (out == null)
	    out = new FileOutputStream(id.file, true);
	return out;
    }

    public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity)
	throws UnsupportedCommOperationException {
	if (baud <= 0 || dataBits < 5 || dataBits > 8 || stopBits < 1 || stopBits > 2
	    || parity < PARITY_NONE || parity > PARITY_EVEN)
	    throw new UnsupportedCommOperationException("unsupported port settings");
    }

    public void closePort() throws IOException {
	if (out != null)
	    out.close();
	id.release();
    }
}
