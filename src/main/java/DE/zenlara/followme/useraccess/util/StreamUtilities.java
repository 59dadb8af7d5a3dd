/*
 * Copies everything from an input stream to an output stream in 1024-byte chunks and closes both
 * streams afterwards, including when a read or write fails.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtilities {
    

    static public void copy(InputStream in, OutputStream out)
        throws IOException {
        Debug.trace(null, "Now copying in to out");
        int len = 1024;
	int total=0;
        byte b[] = new byte[len];
        int read;
        // The try-with-resources statement closes in first and then out, in reverse declaration
        // order, even if a read or write throws.
        try (out; in) {
            // Copying stops on any result of zero or less, not only -1.
            while((read = in.read(b,0,len)) > 0)  {
	        total += read;
                out.write(b,0,read);
	    }
	    Debug.trace(null, "Have read "+total+" Bytes");

            Debug.trace(null,"Now finished copying");
        }
        Debug.trace(null,"Now closed all");
    }



}
