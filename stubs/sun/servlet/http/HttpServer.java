/*
 * Stand-in for the old servlet runner (not served by any registry). It hands its work on to
 * Jetty 9.4: every servlet that servletProps names as servlet.<name>.code=<class> is served at
 * /servlet/<name>/*, with the init parameters of servlet.<name>.initArgs=<k>=<v>,<k>=<v>.
 */
package sun.servlet.http;

import java.util.Hashtable;
import java.util.Properties;

public class HttpServer {

    protected Properties servletProps = new Properties();
    protected int port;
    protected boolean verbose;
    /** The servlets served, by name. */
    protected Hashtable avail = new Hashtable();
    protected String host;
    protected String name = "HttpServer";

    /**
     * Serves until the server is stopped.
     */
    public void run() {
	throw new UnsupportedOperationException("HttpServer.run: not there yet (issue HTTP device)");
    }
}
