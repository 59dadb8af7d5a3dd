package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * The HiddenInputStream3 side of a FlexiNetInputStream3: the whole source is buffered, and
 * read(len) hands out at most len bytes at a time.
 */
public class HiddenInputStreamImpl3 extends FlexiNetInputStream implements HiddenInputStream3 {

    public HiddenInputStreamImpl3(InputStream in) throws IOException {
	super(in);
    }

    /**
     * Returns the next bytes of the stream; len is -1 in the shuttle at the end.
     * @param len number of bytes to read
     */
    public InputStreamShuttle read(int len) {
	InputStreamShuttle s = new InputStreamShuttle();
	if (s.buffer.length < len)
	    s.buffer = new byte[len];
	s.len = read(s.buffer, 0, len);
	Debug.trace(this, " HiddenInputStreamImpl3.read: requested "+len+", sent "+s.len+" Bytes");
	return s;
    }
}
