/*
 * DeviceError signalling that no device or route is available.
 */
package DE.zenlara.followme.useraccess;

public class DeviceNotAvailable extends DeviceError
{
  public DeviceNotAvailable(String message)
  {
    super(message);
  }

  public DeviceNotAvailable()
  {
  }
}
