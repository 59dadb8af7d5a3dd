package DE.zenlara.followme.useraccess.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Stream filter for filtering perl-like variables names out of html-text.
 * Perl-like variables as we mean them should begin with $ and then only 
 * contain letters, digits and _. If there is any character encountered
 * that is different from this, the read process for this variable stops.
 * This stream translates the variable names with the help of a hashtable, so
 * that the variable name and value is given there.
 * 
 * You read from this stream just as from the wrapped stream,
 * but the variables contained in the hashtable will be replaced by their
 * values.
 */
public class PerlFilterInputStream extends FilterInputStream {

    protected Hashtable variables;

    protected byte[] Buffer = new byte[0];

    /**
     * This offset tells you, where the next byte can be read from the
     * Buffer array (from the array, _not_ from the stream)
     * The offset is set to -1, when it reaches array.length
     */
    protected int BufferOffset = -1;

    /**
     * Set when a $ ended a variable name: it is read again after the
     * Buffer, as the start of the next variable.
     */
    protected boolean VarPending = false;

    protected static final byte VarIdentifier = (byte)'$';

    protected static final String VarChars = 
	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcedefghijklmnopqrstuvwxyz0123456789_";

    /**
     * Creates a new variable filter stream for the specified input stream.
     */
    public PerlFilterInputStream(InputStream wrappedStream, 
				 Hashtable vars) {
	super(wrappedStream);
	variables = vars;
    }

    private boolean OutOfRange(int b) {
	if ( b != -1 && VarChars.indexOf((char)b) !=-1)
	    return false;
	else
	    return true;
    }

    public int read(byte b[], int offset, int len) throws IOException {
	if (len == 0)
	    return 0;
	if (BufferOffset != -1 && 
	    Buffer.length > BufferOffset) {
	    b[offset] = Buffer[BufferOffset];
	    BufferOffset++;
	    return 1;
	}
	else
	    if (Buffer.length == BufferOffset) {
		// End of buffer reached - continue with direct stream reading
		BufferOffset = -1; 
		return read(b,offset,len);
	    }
	    else {
		int IntIn = VarPending ? VarIdentifier : in.read();
		if (IntIn == -1)
		    return -1;
		else {
		    byte ByteIn = (byte)IntIn;
		    if ( ByteIn == VarIdentifier) {
			// Second buffer is used from now on - if variable is matched
			byte VarName[] = new byte[100];
			int index = 0;
			int readint = in.read();
			while(true) {
			    if(OutOfRange(readint))
				break;
			    else {
				if (index == VarName.length)
				    VarName = Arrays.copyOf(VarName, index * 2);
				VarName[index] = (byte)readint;
				index++;
			    }
			    readint = in.read();
			}
			
			// Now we have to find out, if the variable name can be replaced
			// by some value. Or if they simply have to be written out.
			// The character that ended the name is kept unless the
			// stream has ended or it is a $ that starts the next name.
			VarPending = readint == VarIdentifier;
			int extra = readint == -1 || VarPending ? 0 : 1;
			String name = new String(VarName, 0, index);
			String value = (String)variables.get(name);
			if (value != null) {
			    Buffer = new byte[value.length() + extra];
			    for(int i=0;i<value.length();i++)
				Buffer[i] = (byte)value.charAt(i);
			    if (extra == 1)
				Buffer[value.length()] = (byte)readint;
			    BufferOffset = 0;
			}
			else {
			    // We've read a little to much, it's time to pack everything
			    // we've read into the second buffer.
			    Buffer = new byte[index+1+extra];
			    Buffer[0] = VarIdentifier;
			    for(int i=0; i<index; i++)
				Buffer[i+1] = VarName[i];
			    if (extra == 1)
				Buffer[index+1] = (byte)readint; // the last read
			    BufferOffset = 0;
			}
			return read(b,offset,len);
		    }
		    else {
			b[offset] = ByteIn;
			return 1;
		    }
		}
	    }
    }


    public int read() throws IOException {
	byte oneByte[] = new byte[1];
	int len = read(oneByte,0,1);
	if (len==-1) return len;
	else return oneByte[0] & 0xff;
    }

    public int read(byte readByte) throws IOException {
	byte oneByte[] = new byte[1];
	int len = read(oneByte,0,1);
	if (len==-1) return (byte)len;
	else return oneByte[0] & 0xff;
    }

}
