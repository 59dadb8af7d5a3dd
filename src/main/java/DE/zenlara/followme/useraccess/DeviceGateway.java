package DE.zenlara.followme.useraccess;

import java.util.Properties;

/**
 * getSimpleConverter returns null when no conversion exists.
 */
public interface DeviceGateway {
  /** This is the main function a Server uses to get a Connection to a
   *  URL Destination.
   *  From a conection the server can send a message to the device
   */
  public Connection open(ConnectivityDescription url) throws DeviceError, DeviceTemporaryNotAvailable, DeviceNotAvailable;

  /**
   * Returns the gateway to use, so callers keep its result rather than the receiver.
   */
  public DeviceGateway init(Properties p) throws DeviceError;

  public void destroy();

  /** @return well formed type name like sms, ltdp,... 
   */
  public String getType();
  
  /** @return capability with what you can
   */
  public DeviceCapability getCapability(); 
  
  /** @return a conversion Object or Converter 
   *   <br> null if no such conversion is supported
   */ 
  public SimpleConverter getSimpleConverter() throws DeviceError;
}
