/*
 * Callback that requests a URL with its configuration properties, possibly throwing DeviceError.
 */
package DE.zenlara.followme.useraccess;

import java.util.Properties;

public interface Connection2EventHandler {

    public void request(String url, Properties configuration)
   				throws DeviceError;
}
