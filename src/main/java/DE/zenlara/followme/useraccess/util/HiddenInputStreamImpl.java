/*
 * Holds a whole stream's contents in memory so it can be read, skipped and rewound. The
 * InputStream constructor drains its source into buffer, which grows in BLOCKSIZE steps, and
 * closes it. Every read, skip, mark and reset works only on the position index within streamlength
 * bytes. read(int) wraps the bytes in an InputStreamReadObject whose len is -1 at the end of the
 * data.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Special inputstream for transferring
 */
public class HiddenInputStreamImpl implements HiddenInputStream {
    /**
     * The buffer that is allocated by this stream.
     */
    public byte buffer[];
 
    /**
     * The number of bytes held in the buffer.
     */
    public int streamlength;

    /**
     * Where you are in the stream?
     */
    public int position;

    public static final int BLOCKSIZE = 512;

    /**
     * Position saved by mark. It starts at 0, so reset() without an earlier mark returns to the
     * start.
     */
    public int marker;


    public HiddenInputStreamImpl() {
	buffer = new byte[BLOCKSIZE];
    }

    public HiddenInputStreamImpl(InputStream in) throws IOException{
	buffer = new byte[BLOCKSIZE];
	byte frombuff[] = new byte[BLOCKSIZE];
	int fetchedbytes;
	try {
	    // The loop stops on any result of zero or less, including -1 at the end of the stream. The
	    // finally block closes the source even if a read fails.
	    while ((fetchedbytes = in.read(frombuff)) > 0) {
		addbuffer(frombuff, fetchedbytes);
	    }
	} finally {
	    in.close();
	}
    }

    /**
     * Adds bytes to this stream, growing the buffer in BLOCKSIZE steps.
     */
    private void addbuffer(byte frombuf[], int len) {
	// Grows the buffer one block at a time until the new bytes fit. For example, with 500 bytes
	// held, adding 512 needs 1012, so a 512-byte buffer grows to 1024.
	while (buffer.length < streamlength+len) {
	    byte bufferhelp[] = new byte[buffer.length + BLOCKSIZE];
	    for(int i=0; i<streamlength; i++)
		bufferhelp[i] = buffer[i];
	    buffer = bufferhelp;
	}
	for (int i=0; i<len; i++)
	    buffer[i + streamlength] = frombuf[i];
	streamlength+=len;
	Debug.trace(this, "New buffer added: length now: "+streamlength);
    }

    public int available() {
	return streamlength-position;
    }
    
    public void close() {
    }

    public boolean markSupported() {
	return true;
    }

    public int read() {
	// Masking with 0xff returns 0 to 255, so -1 can only mean end of data.
	return position < streamlength ? buffer[position++] & 0xff : -1;
    }

    public int read(byte byteArray[]) {
	int readable = Math.min(streamlength-position, byteArray.length);
	// An empty array gives 0. Otherwise having no bytes left gives -1.
	if (readable <= 0)
	    return byteArray.length == 0 ? 0 : -1;

	for (int i = 0; i < readable; i++) {
	    byteArray[i] = buffer[position+i];
	}
	position += readable;
	return readable;
    }

    /**
     * Returns the next bytes of the stream.
     * @param len number of bytes to read
     */
    public InputStreamReadObject read(int len) {
	InputStreamReadObject b = new InputStreamReadObject();

	int readable = Math.min(streamlength-position, len);
	if (readable > 0) {
	    // The carrier's default array is replaced only when it is too small. It can therefore be
	    // longer than the data, and only b.len bytes count.
	    if (b.buffer.length < readable)
		b.buffer = new byte[readable];
	    for(int i=0; i<readable; i++)
		b.buffer[i] = buffer[i+position];
	    position+=readable;
	    b.len = readable;
	}
	else
	    b.len = -1;

	Debug.trace(this, " HiddenInputStreamImpl.read: requested "+len+", sent "
		    +b.len+" Bytes");

	return b;
    }

    public synchronized void mark(int readlimit) {
	marker = position;
    }

    public synchronized void reset() {
	position = marker;
    }

    /**
     * Requests past the end are clamped. For example, with 100 bytes held and position 90,
     * skipping 20 moves to 100 and returns 10.
     */
    public long skip(long n) {
	if (position + n > streamlength) {
	    n = streamlength-position;
	    position = streamlength;
	    return n;
	}
	else {
	    position += n;
	    return n;
	}
    }    



}
