package DE.zenlara.followme.useraccess.util;

/**
 * Special input stream for transferring and remote devices
 */
public interface HiddenInputStream {

    public int available();
    
    public void close();

    public boolean markSupported();

    public int read();

    /**
     * Returns data that are read as a byte array and the number of bytes read.
     */
    public InputStreamReadObject read(int len);

    public void mark(int val);

    public void reset();

    public long skip(long val);

}
