/*
 * DeviceError signalling that a requested MimeType has no conversion.
 */
package DE.zenlara.followme.useraccess;

public class MimeTypeNotSupported extends DeviceError
{
  public MimeTypeNotSupported(String message)
  {
    super(message);
  }

  public MimeTypeNotSupported()
  {
  }
}
