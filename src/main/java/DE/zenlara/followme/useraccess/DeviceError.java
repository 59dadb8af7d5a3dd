/*
 * Base checked exception for device and document failures in this package.
 */
package DE.zenlara.followme.useraccess;

public class DeviceError extends Exception {
  public DeviceError(String message) {
    super(message);
  }
  public DeviceError() {
  }
}
