/*
 * Stand-in for the old servlet runner (not served by any registry). It hands its work on to
 * Jetty 9.4: every servlet that servletProps names as servlet.<name>.code=<class> is served at
 * /servlet/<name>/*, with the init parameters of servlet.<name>.initArgs=<k>=<v>,<k>=<v>.
 * Each servlet is initialised before the port opens; one whose init fails is refused (left out
 * of avail, answered with 503) while the others are served.
 */
package sun.servlet.http;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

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
	Server server = new Server();
	ServletContextHandler context = new ServletContextHandler();
	context.setContextPath("/");
	Hashtable holders = new Hashtable();
	for (Enumeration e = servletProps.propertyNames(); e.hasMoreElements(); ) {
	    String key = (String)e.nextElement();
	    if (!key.startsWith("servlet.") || !key.endsWith(".code"))
		continue;
	    String servlet = key.substring(8, key.length() - 5);
	    ServletHolder holder = new ServletHolder() {
		    public void handle(Request base, ServletRequest req, ServletResponse res)
			throws ServletException, IOException {
			if (avail.containsKey(getName()))
			    super.handle(base, req, res);
			else
			    ((HttpServletResponse)res).sendError(503, getName() + " was refused at init");
		    }
		};
	    holder.setName(servlet);
	    holder.setClassName(servletProps.getProperty(key).trim());
	    String args = servletProps.getProperty("servlet." + servlet + ".initArgs", "");
	    for (String arg : args.split(",")) {
		int eq = arg.indexOf('=');
		if (eq > 0)
		    holder.setInitParameter(arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
	    }
	    context.addServlet(holder, "/servlet/" + servlet + "/*");
	    holders.put(servlet, holder);
	}
	server.setHandler(context);
	try {
	    server.start();
	    for (Enumeration e = holders.keys(); e.hasMoreElements(); ) {
		String servlet = (String)e.nextElement();
		try {
		    avail.put(servlet, ((ServletHolder)holders.get(servlet)).getServlet());
		} catch (Exception ex) {
		    System.err.println(name + ": servlet " + servlet + " refused: " + ex);
		}
	    }
	    ServerConnector connector = new ServerConnector(server);
	    connector.setHost(host);
	    connector.setPort(port);
	    server.addConnector(connector);
	    connector.start();
	    if (verbose)
		System.err.println(name + ": serving " + avail.keySet() + " on port " + port);
	    server.join();
	} catch (Exception ex) {
	    throw new IllegalStateException(name + " on port " + port + ": " + ex, ex);
	}
    }
}
