/*
 * DeviceError signalling that a referenced document cannot be found.
 */
package DE.zenlara.followme.useraccess;

public class DocumentNotFound extends DeviceError
{
  public DocumentNotFound(String message)
  {
    super(message);
  }

  public DocumentNotFound()
  {
  }
}
