/*
 * Sets up an HTTP server from a copy of the given properties, port included, and traces its
 * settings and servlet properties for debugging.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.tempStuff.Debug;

import java.util.Enumeration;
import java.util.Properties;

import sun.servlet.http.HttpServer;

class MyServletRunner
extends HttpServer {
  public void info () {
    Debug.trace (this,"verbose: "+super.verbose);
    Debug.trace (this,"available handlers: "+super.avail);
    Debug.trace (this,"host:   "+super.host);
    Debug.trace (this,"name: "+super.name);

    Properties defaults = super.servletProps;
    Enumeration e = defaults.keys();
    Debug.trace (this,"Config Parameters: ");
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        Debug.trace (this,"   "+key+": "+defaults.getProperty (key));
      }
  }

  public MyServletRunner (Properties config) {
    // A copy, so later edits to config leave the server's properties unchanged.
    super.servletProps = (Properties)config.clone ();
    // Throws NumberFormatException when "port" is absent or not a whole number.
    super.port = new Integer(config.getProperty("port"));
    super.verbose = true;
  }
}
