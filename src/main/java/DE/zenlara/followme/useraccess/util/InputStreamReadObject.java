package DE.zenlara.followme.useraccess.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This object is used by the read(int len) method of the HiddenInputStream
 * class. It carries the bytes read and their count.
 */
public class InputStreamReadObject implements Serializable {

    static final int SIZE = 256;
    
    /**
     * The bytes read.
     */
    public byte buffer[];

    /**
     * This is the length of the information in buffer
     */
    public int len;


    public InputStreamReadObject() {
	buffer = new byte[SIZE];
    }

    // Reads and writes the buffer followed by its length.
    public void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
	in.read(buffer);
	len = in.readInt();
    }

    public void WriteObject(ObjectOutputStream out)
	throws IOException {
	out.write(buffer);
	out.writeInt(len);
    }
    

}
