/*
 * Checks the util stream classes through their read methods. PerlFilterInputStream replaces $Name
 * with values from a table, FlexiNetInputStream3 reads in chunks and supports mark and reset, and
 * HiddenInputStreamImpl reads in bulk and byte by byte. readAll drains any stream through small
 * reads.
 */
package DE.zenlara.followme.useraccess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;

import org.junit.Test;

public class StreamsTest {

    private static String readAll(InputStream in) throws IOException {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	// Seven bytes per read splits "$Name" and the other tokens across calls, so the expected
	// output also shows that split tokens are still replaced.
	byte[] b = new byte[7];
	int n;
	while ((n = in.read(b, 0, b.length)) != -1)
	    out.write(b, 0, n);
	// ISO-8859-1 turns each byte into the char of the same value, so no byte is lost or merged.
	return out.toString("ISO-8859-1");
    }

    @Test
    public void perlFilterReplacesKnownVariablesAndKeepsUnknownOnes() throws IOException {
	Hashtable vars = new Hashtable();
	vars.put("Value", "25.2");
	vars.put("Name", "Orcl");
	// $Unknown is not in vars and must pass unchanged. The last $Value ends the input and must
	// still be replaced.
	String in = "<p>$Name is at $Value, $Unknown stays.</p> $Value";
	assertEquals("<p>Orcl is at 25.2, $Unknown stays.</p> 25.2",
		     readAll(new PerlFilterInputStream(new ByteArrayInputStream(in.getBytes()), vars)));
    }

    @Test(timeout = 10000)
    public void perlFilterReturnsWhatIsAtHandAndBytesAbove127() throws IOException {
	byte[] big = new byte[1 << 20];
	PerlFilterInputStream in = new PerlFilterInputStream(new ByteArrayInputStream(big), new Hashtable());
	// A 1 MiB read only has to return some bytes, not fill the buffer.
	assertTrue(in.read(big, 0, big.length) > 0);
	PipedOutputStream pipe = new PipedOutputStream();
	in = new PerlFilterInputStream(new PipedInputStream(pipe), new Hashtable());
	pipe.write('a');
	// With one byte in the pipe and the writer still open, read must return that byte instead of
	// waiting for more. A read that blocked would run into the 10 s timeout.
	assertEquals(1, in.read(big, 0, big.length));
	pipe.write(new byte[] {(byte) 0xFC, (byte) 0xFF});
	// 0xFC and 0xFF must come back as 252 and 255. A sign-extended byte would be negative, and
	// 0xFF would read as -1, the end of the stream.
	assertEquals(0xFC, in.read());
	assertEquals(0xFF, in.read());
    }

    @Test
    public void flexiNetInputStream3ReadsInChunksMarksAndResets() throws IOException {
	byte[] data = new byte[1300];
	for (int i = 0; i < data.length; i++)
	    data[i] = (byte) ('a' + i % 26);
	FlexiNetInputStream3 in = new FlexiNetInputStream3(new ByteArrayInputStream(data));
	byte[] first = new byte[1200];
	assertEquals(1200, in.read(first, 0, first.length));
	assertEquals(new String(data, 0, 1200), new String(first));
	// Marks offset 1200. After the last 100 bytes and the end have been read, reset returns there,
	// so those 100 bytes are available again.
	in.mark(0);
	byte[] rest = new byte[500];
	assertEquals(100, in.read(rest, 0, rest.length));
	assertEquals(-1, in.read(rest, 0, rest.length));
	in.reset();
	assertEquals(100, in.available());
	assertEquals(new String(data, 1200, 100), readAll(in));
    }

    @Test
    public void hiddenInputStreamHandsOutLongReadsBytesAbove127AndTheEnd() throws IOException {
	byte[] data = new byte[600];
	data[599] = (byte) 0xFC;
	HiddenInputStreamImpl in = new HiddenInputStreamImpl(new ByteArrayInputStream(data));
	// read(599) hands out 599 bytes in one result. That leaves the last byte, 0xFC, for the
	// single-byte read, which must give 252 and then -1 at the end.
	assertEquals(599, in.read(599).len);
	assertEquals(0xFC, in.read());
	assertEquals(-1, in.read());
    }
}
