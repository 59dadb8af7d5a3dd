package DE.zenlara.followme.useraccess;

public interface Connection
  {
    /** send (or push) a Document to the device.
     *   may throw DeviceError on critical error.
     */
    public void send(Document item)  throws DeviceError;

    /** This is for unstructured data which is sent without the mechanism of the Document interface.
     *   No names, no structure, no address, only plain data.
     */ 
    public void sendraw(ExternalRepresentation item) throws DeviceError;

    /**
     * Releases the connection. It declares no exception, so failures cannot reach the caller.
     */
    public void close();    
  }
