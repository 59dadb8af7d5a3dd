/*
 * Presents a HiddenInputStream, held in hidden, as an ordinary InputStream by forwarding each call
 * to it. The one-argument constructor builds the hidden side from a source stream through
 * HiddenInputStreamImpl; the no-argument constructor leaves hidden null, so readObject must fill
 * it before any other call. On the read paths and in the constructor a FlexiException becomes an
 * IOException, while available, close, markSupported, mark, reset and skip swallow it and answer
 * 0, false or nothing. readObject and WriteObject move only the hidden reference through object
 * streams.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import UK.co.ansa.flexinet.core.FlexiException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FlexiNetInputStream2 extends InputStream implements Serializable
{
    /**
     * Null until the one-argument constructor or readObject sets it; the stream methods
     * dereference it without a check.
     */
    public HiddenInputStream hidden;

    public void readObject( ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        // The cast throws ClassCastException if the stream holds an object of another type.
        hidden = (HiddenInputStream) in.readObject();
    }
    
    public void WriteObject( ObjectOutputStream out)
            throws IOException
    {
        out.writeObject( hidden );
    }    


    public int available(){
        int rc;
        
        try{
            rc = hidden.available();
        }
        catch( FlexiException e ){ // this should never happen
            rc = 0;
        }
        return rc;
    }
  
  public void close(){
      try{
          hidden.close();
      }
      catch( FlexiException e ){ // this should never happen
          return;
      }
  }
  
  public boolean markSupported()
  {

      try{
          return hidden.markSupported();
      }
      catch( FlexiException e ){
          return false;
      }
  }
  
  public int read() throws IOException {
      int rc;
      try{
          rc = hidden.read();
      }
      catch( FlexiException e ){
          throw new IOException("Problems with remote Access");
      }

      return rc;
  }
  
  public int read( byte [] b) throws IOException
  {
      try{
          return read( b, 0, b.length );
      }catch( FlexiException e ){
          throw new IOException("Problems with remote Access");
      }
  }
  

  /**
   * A len of 0 returns 0 without any remote call; copied bytes start at buf[off] and advance
   * through off1.
   */
  public int read(byte [] buf, int off, int len)  throws IOException
  {
      try{        
          Debug.trace( this, "Trying to read " + len + "Bytes into a buffer of size " + buf.length );

          InputStreamReadObject res;

          // fetch in chunks of at most 256 bytes until len bytes are read
          int overall = 0;
          int off1 = off;
          while( overall < len ){
              // With len 600 and a SIZE of 256 this asks for 256, then 256, then 88.
              res = hidden.read( Math.min(len - overall, InputStreamReadObject.SIZE) );
              int size = res.len;

              Debug.trace( this, "  Bytes read from buffer: " + size );

              // A negative length marks end of data: -1 if nothing was copied in this call,
              // otherwise the count so far, e.g. 300 after chunks of 256 and 44.
              if( size < 0 )
                  return overall == 0 ? -1 : overall;

              // copy to destination buffer
              for( int i=0; i<size; i++ )
                  buf[off1++] = res.buffer[i];

              overall += size;
          }

          return overall;
      } catch( FlexiException e ){
          e.printStackTrace();
          throw new IOException( "Problems with remote Access" );
      }
  }
  
  public synchronized void mark(int readlimit)
  {
      try{
          hidden.mark(readlimit);
      }catch( FlexiException e ){
          return;
      }
  }
  
  public synchronized void reset()
  {
      try{
          hidden.reset();
      }
      catch( FlexiException e ){
          return;
      }
  }
  
  public long skip( long l )
  {
      
      try{
          return hidden.skip(l);
      }
      catch( FlexiException e ){
          return 0;
      }
  }
  
  /**
   * A FlexiException while building HiddenInputStreamImpl becomes an IOException without its
   * message.
   */
  public FlexiNetInputStream2( InputStream ios ) throws IOException
  {
      try{
          hidden = new HiddenInputStreamImpl( ios );
      }
      catch( FlexiException e ){
          throw new IOException( "Problems with remote Access" );
      }
  }
  
  public FlexiNetInputStream2() {
  }  
  

}
