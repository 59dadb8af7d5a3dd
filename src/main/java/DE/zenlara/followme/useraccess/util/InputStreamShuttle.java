package DE.zenlara.followme.useraccess.util;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This object is used by the read(int len) method of the HiddenInputStream3
 * interface. It carries the bytes read and their count.
 */
public class InputStreamShuttle implements Externalizable {

    static final int SIZE = 512;
    
    /**
     * The bytes read.
     */
    public byte buffer[];

    /**
     * This is the length of the information in buffer
     */
    public int len;

    public InputStreamShuttle() {
	buffer = new byte[SIZE];
    }

    // Writes the buffer length, the buffer bytes and len; reads them back
    // in the same order.
    public void readExternal(ObjectInput in) 
	throws IOException, ClassNotFoundException {
	int length = in.readInt();
	if (length < 0)
	    throw new InvalidObjectException("Negative buffer length: " + length);
	ByteArrayOutputStream bytes =
	    new ByteArrayOutputStream(Math.min(length, SIZE));
	for(int i=0; i<length; i++) {
	    bytes.write(in.readByte());
	}
	buffer = bytes.toByteArray();
	len = in.readInt();
    }

    public void writeExternal(ObjectOutput out)
	throws IOException {
	out.writeInt(buffer.length);
	for(int i=0; i<buffer.length; i++)
	    out.writeByte(buffer[i]);
	out.writeInt(len);
    }
    

}
