/*
 * Exposes a HiddenInputStream3, held in hidden, as an ordinary InputStream: each method forwards
 * to it, and bulk reads are assembled from repeated InputStreamShuttle fetches copied into the
 * caller's array. The one-argument constructor builds the hidden side from a source stream through
 * HiddenInputStreamImpl3. After the no-argument constructor, readObject must assign hidden before
 * any stream call. readObject and WriteObject transfer only that reference and trace the start and
 * end of each transfer.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import UK.co.ansa.flexinet.core.FlexiException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Same forwarding wrapper as FlexiNetInputStream2, but over HiddenInputStream3 and
 * InputStreamShuttle. Although available, close and skip declare IOException, a
 * FlexiException there is still swallowed and replaced by 0 or no action; from reset it
 * becomes an IOException.
 */
public class FlexiNetInputStream3 extends InputStream implements Serializable
{
    /**
     * Stream methods dereference this without a null check, so it must be set by the one-argument
     * constructor or readObject first.
     */
    public HiddenInputStream3 hidden;

    public void readObject( ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        Debug.trace( this, "  Now reading FlexiNetInputStream3" );
        // Throws ClassCastException if the next object in the stream is not a HiddenInputStream3.
        hidden = (HiddenInputStream3) in.readObject();
        Debug.trace( this, "  Now finished FlexiNetInputStream3" );
    }
    
    public void WriteObject( ObjectOutputStream out)
            throws IOException
    {
        Debug.trace( this, "  Now writing FlexiNetInputStream3" );
        out.writeObject( hidden );
        Debug.trace( this, "  Now finished writing FlexiNetInputStream3" );
    }

    
    
    public int available()
      throws IOException
    {
        int rc;
        
        try{
            rc = hidden.available();
        }
        catch( FlexiException e ){ // this should never happen
            rc = 0;
        }
        return rc;
    }
  
  public void close()
      throws IOException
  {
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
  
  public int read()
      throws IOException
  {

      try{
          return hidden.read();
      }
      catch( FlexiException e ){
          throw new IOException("Problems with remote Access");
      }

  }
  
  public int read( byte [] b)
      throws IOException
  {
      try{
          return read( b, 0, b.length );
      }catch( FlexiException e ){
          throw new IOException("Problems with remote Access");
      }
  }
  

  /**
   * A len of 0 returns 0 without calling hidden; copied bytes start at buf[off] and advance
   * through off1.
   */
  public int read(byte [] buf, int off, int len)
      throws IOException
  {
      try{

          InputStreamShuttle res;

          // fetch in chunks of at most 512 bytes until len bytes are read
          int overall = 0;
          int off1 = off;
          while( overall < len ){
            // Caps each request at InputStreamShuttle.SIZE; with len 1000 and a SIZE of 512 the
            // requests are 512 and then 488.
            int request_len = Math.min(len - overall, InputStreamShuttle.SIZE );

              res = hidden.read( request_len );
              int size = res.len;

              // A negative shuttle length ends the read: -1 when nothing arrived in this call,
              // otherwise the partial count, such as 512 if the second request reaches the end.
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
  
  /**
   * mark and reset lock only this wrapper against each other, and the read methods take no lock; a
   * FlexiException from hidden.mark is dropped.
   */
  public synchronized void mark(int readlimit)
  {
      try{
          hidden.mark(readlimit);
      }catch( FlexiException e ){
          return;
      }
  }
  
  public synchronized void reset()
      throws IOException
  {
      try{
          hidden.reset();
      }
      catch( FlexiException e ){
          throw new IOException("Problems with remote Access");
      }
  }
  
  public long skip( long l )
      throws IOException
  {
      
      try{
          return hidden.skip(l);
      }
      catch( FlexiException e ){
          return 0;
      }
  }
  
  /**
   * A FlexiException while building HiddenInputStreamImpl3 becomes an IOException without its
   * message.
   */
  public FlexiNetInputStream3( InputStream ios ) throws IOException
  {
      try{
          hidden = new HiddenInputStreamImpl3( ios );
      }
      catch( FlexiException e ){
          throw new IOException( "Problems with remote Access" );
      }
  }
  
  /**
   * Leaves hidden null for readObject to fill.
   */
  public FlexiNetInputStream3() {
  }  
  

}
