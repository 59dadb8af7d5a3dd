package DE.zenlara.followme.useraccess.util;

import java.io.IOException;

/**
 * Special inputstream for transferring
 */
public interface HiddenInputStream3 {

    public int available() throws IOException;
    
    public void close() throws IOException;

    public boolean markSupported();

    public int read() throws IOException;

    /**
     * Returns data that was read and the number of bytes read.
     */
    public InputStreamShuttle read(int len) throws IOException;

    public void mark(int val);

    public void reset() throws IOException;

    public long skip(long val) throws IOException;

}
