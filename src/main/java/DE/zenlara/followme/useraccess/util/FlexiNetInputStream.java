package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the whole source into memory when constructed and then serves every call from that buffer.
 * Only the bytes between position and streamlength are unread.
 */
public class FlexiNetInputStream extends InputStream
{
  public final static int BLOCKSIZE = 512;
  public byte [] buffer = new byte[BLOCKSIZE];
  public int marker = 0;
  public int position = 0;
  public int streamlength=0; 
  
  
  private void addbuffer(byte [] buf, int size )
  {
      /* allocate enough space for the new buffer */
      while( buffer.length < (streamlength + size) ){
          byte [] help = new byte[ buffer.length + BLOCKSIZE ];

          // copy old buffer in help buffer
          for( int i=0; i< streamlength; i++ )
              help[ i ] = buffer[ i ];

          // the help buffer now becomes the buffer
          buffer = help;
      }
      
      for( int i=0; i<size; i++ )
          buffer[ streamlength+i ] = buf[ i ];
      
      streamlength += size;
      
      Debug.trace( this, "New buffer added: length now: " + streamlength );      
  }
  
  public FlexiNetInputStream( InputStream ios ) throws IOException
  {
      int len = 0;
      byte [] buf = new byte[BLOCKSIZE];

      // Stops at end of stream (-1) or at a zero-length read, then closes the source, also
      // when a read fails.
      try{
          while( (len=ios.read( buf )) >0 )
              addbuffer( buf, len );
      }
      finally{
          ios.close();
      }
  }
  
  public int available()
  {
      return streamlength - position;
  }
  
  public void close()
  {
      // Does nothing, so the buffered data stays readable and reset still works after close.
      return;
  }
  
  public boolean markSupported()
  {
      return true;
  }
  
  public int read()
  {
      if( position >= streamlength )
          return -1;
      return buffer[ position++ ] & 0xff;
  }
  
  public int read(byte [] b )
  {
      int size = Math.min( streamlength - position, b.length );
      if( size <= 0 )
          return b.length == 0 ? 0 : -1;
      
      for( int i=0; i<size; i++ )
          b[i] = buffer[position+i];
      
      position += size;
      return size;
  }
  
  // read from actual position len bytes into buf starting at off
  public int read(byte [] buf, int off, int len)
  {
      int size = Math.min( streamlength - position, len );
      if( size <= 0 )
          return len == 0 ? 0 : -1;
      
      for( int i=0; i<size; i++ )
          buf[i+off] = buffer[position+i];

      position += size;
      return size;
  }
  
  public synchronized void mark(int readlimit)
  {
      // readlimit is ignored. The whole stream is kept, so reset returns to the mark from any
      // distance.
      marker = position;
  }
  
  public synchronized void reset()
  {
      position = marker;
  }
  
  public long skip(long l)
  {
      if( (position+l) >streamlength ){
          // A skip past the end stops at streamlength and returns only the bytes actually skipped.
          int bytes = streamlength - position;
          position = streamlength;
          return bytes;
      }
      else {
          position += l;
          return l;
      }
  }
  
  /**
   * Leaves the stream empty: available is 0 and read returns -1.
   */
  public FlexiNetInputStream() {
      /* nothing to do */
  }
}
