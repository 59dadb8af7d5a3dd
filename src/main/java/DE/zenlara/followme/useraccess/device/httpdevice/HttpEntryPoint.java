package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceCapability;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.DeviceNotAvailable;
import DE.zenlara.followme.useraccess.DeviceTemporaryNotAvailable;
import DE.zenlara.followme.useraccess.SimpleConverter;
import DE.zenlara.followme.useraccess.util.PerlFilterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class OWNS the Server and the individual Connections
 */

abstract class HttpEntryPoint extends Observable implements DeviceGateway {

  static final long Connection_TIMEOUT = 1000*60*60*8;

  /* Constants for the URL reqests */
  static final String keyStart = "_Conn";

  /* The static Instance of this Class */
  public static HttpEntryPoint myself=null;

  /* The initial Capability of this class */
  static final DeviceCapability myCapabilities = new DeviceCapability (new String[] {
    "text/plain",
    "text/xml",
    "text/html",
    "image/gif",
    "image/jpeg",
    "text/html"});

  /* Where are the files? */
  public String documentDir;

  /* Which file to call as Welcome page */
  public String welcomeFileName = "index.html";

  /* Which file to call as Error page */
  public String errorFileName = "error.html";

  /* Wait file name - never used ? */
  public String waitFileName = "wait.html";

  /* Control file name - never used ? */
  public String controlFileName = "control.html";

  /* Close file name - never used ? */
  public String closeFileName = "close.html";

  /* baseURL of this service - overwritte this ... */
  public String baseURL = "";

  /* A simple one-way counter of Agents */
  int ConnectionNumber = 0;

  /* The Connections, each to an Interface */
  public Hashtable connections = new Hashtable();

  /* Destination port - needed to create baseURL */
  public String port;

  /* The instance of the Class we need to start the server */
  MyServletRunner servletrunner;

  /* An converter for to simplify XML and XSL casting */
  public SimpleConverter  xmlxslConverter=null;


  public void init (ServletConfig config) throws ServletException {
    setChanged ();
    notifyObservers ();
  }

  /**
   * Starts the EntryPoint Server
   */
  @Override
  public DeviceGateway init(Properties config) throws DeviceError {
    if (myself!=null)
      throw new DeviceError ("This Gateway can only be instantiated once!");
    else
      myself=this;
    Enumeration e;

    try {
      servletrunner = new MyServletRunner (config);

      new Thread() {
                      @Override
			public void run() {
                        servletrunner.run ();
                      }
                    }.start ();

      servletrunner.info();
      e = config.keys();
      Debug.trace (this,"Config Parameters: ");
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        Debug.trace (this,"   "+key+": "+config.getProperty (key));
      }

      documentDir = config.getProperty ("documentDir");
      welcomeFileName = documentDir + config.getProperty ("welcomeFileName");
      errorFileName = documentDir + config.getProperty ("errorFileName");
      waitFileName = documentDir + config.getProperty("waitFileName");
      controlFileName = documentDir + config.getProperty("controlFileName");
      closeFileName = documentDir + config.getProperty ("closeFileName");
      baseURL = config.getProperty ("baseURL");
      port = config.getProperty ("port");

      Debug.trace (this,"   documentDir: "+documentDir);
      Debug.trace (this,"   welcomeFileName: "+welcomeFileName);
      Debug.trace (this,"   errorFileName: "+errorFileName);
      Debug.trace (this,"   waitFileName: "+waitFileName);
      Debug.trace (this,"   controlFileName: "+controlFileName);
      Debug.trace (this,"   closeFileName: "+closeFileName);
      Debug.trace (this,"   baseURL: "+baseURL);

    } catch (NullPointerException ex) {
      throw new DeviceError ("Problems to start-up HttpEntryPoint: "+ex.getMessage ());
    }
    setChanged ();
    notifyObservers ();
    return this;
  }

  /**
   * Returns the converter for XML and XSL, creating it on first use.
   */
  public SimpleConverter getSimpleConverter ()
    throws DeviceError {
    if (xmlxslConverter==null)
      xmlxslConverter = new HttpConverter ();
    return this.xmlxslConverter;
  }

  /**
   * Creates a new (Servlet)connection for a user.
   */
  @Override
  public Connection open (ConnectivityDescription connDes)
          throws DeviceError, DeviceTemporaryNotAvailable, DeviceNotAvailable {
    try {
      HttpConnection2 conn = new HttpConnection2 (this);
      setChanged ();
      notifyObservers ();
      return conn;
    }
    catch (EntryPointException e) {
      throw new DeviceError ("Error in EntryPoint: "+e.getMessage ());
    }
  }

  /**
   * Not implemented; only traces the call.
   */
  @Override
  public void destroy() {
    Debug.trace (this,"Destroy not implemented");
    setChanged ();
    notifyObservers ();
  }

  /**
   * Returns the type of this Gateway.
   */
  @Override
  public String getType() {
    return "http";
  }

  /**
   * A simple helper to announce my Capability.
   */
  @Override
  public DeviceCapability getCapability() {
    return myCapabilities;
  }

  /**
   * Sweep throug all connections and close
   * the Connections that have not been used for
   * the last Connection_TIMEOUT milliseconds
   */
  protected void sweep () {
    long now = System.currentTimeMillis ();
    for (Enumeration e = this.connections.elements(); e.hasMoreElements(); ) {
      HttpConnection2 conn = (HttpConnection2)e.nextElement();
      if (conn.lastAccess+Connection_TIMEOUT<now)
        conn.close ();
    }
    setChanged ();
    notifyObservers ();
  }


  /**
   * Sends the error page, filled with the error type and info.
   */
  protected void ErrorPage(HttpServletRequest request, HttpServletResponse response,
                           String errorType,
                           String info)
          throws ServletException {
    Hashtable hash = new Hashtable();
    hash.put ("errortype", errorType);
    hash.put ("info", info);
    hash.put("homeURL", this.baseURL());
    hash.put("BaseURL", this.baseURL());
    try {
      this.filteredFileOutput (request, response, this.errorFileName, hash, response.SC_NOT_IMPLEMENTED);
    }
    catch (Exception e) {
      try {
        response.sendError (response.SC_INTERNAL_SERVER_ERROR, "Severe Error when trying to display an HTML errorpage");
      } catch (IOException e2) {
        throw new ServletException ("Severe Error when trying to display an HTML errorpage");
      }
    }
  }

  /**
   * Sends the welcome page.
   */
  protected void WelcomePage(HttpServletRequest request, HttpServletResponse response)
          throws ServletException {
    Hashtable hash = new Hashtable();
    hash.put("homeURL", this.baseURL());
    hash.put("BaseURL", this.baseURL());
    try {
      this.filteredFileOutput (request, response, this.welcomeFileName, hash, response.SC_OK);
    }
    catch (Exception e) {
      try {
        response.sendError (response.SC_INTERNAL_SERVER_ERROR, "Severe Error when trying to display an HTML errorpage");
      } catch (IOException e2) {
        throw new ServletException ("Severe Error when trying to display an HTML errorpage");
      }
    }
  }


  /**
   * Take the PathInfo of the servlet and decide what to do with it.
   * This method is called if no explicit Servlet has been URL'ed.
   * "/" and "/index.html" give the welcome page, other paths are
   * served from the document directory.
   */
  void fileServer(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException, EntryPointException {
    String URLparam;

    if ((URLparam = request.getPathInfo ()) != null  && ! URLparam.equals(""))
      if (URLparam.equals("/") || URLparam.equals("/index.html"))
        WelcomePage (request, response);
      else if (isInsideDocumentDir (documentDir+URLparam))
        fileOutput (request, response, documentDir+URLparam);
      else
        throw new EntryPointException ("Cannot output "+URLparam+", most probably it is not available");
    else
// Redirect so that the path ends with a "/"
      response.sendRedirect (request.getServletPath()+"/");
  }


  /**
   * Tells whether <code>fileName</code> lies within the document directory.
   */
  private boolean isInsideDocumentDir (String fileName) {
    Path base = new File (documentDir + File.separator).getAbsoluteFile ().toPath ().normalize ();
    Path target = new File (fileName).getAbsoluteFile ().toPath ().normalize ();
    return target.startsWith (base);
  }

  /**
   * Sends the File <code>fileName</code> to the Browser
   */
  void fileOutput(HttpServletRequest request, HttpServletResponse response,
                  String fileName)
          throws IOException, ServletException, EntryPointException {
    filteredFileOutput (request, response, fileName, null, response.SC_OK);
  }

  /**
   * Sends the File <code>fileName</code> to the Browser
   * The <code>Hashtable hash</code> is a lookup table for variables
   * that should be replaced.
   * May be <code>null</code> if no variables exists.
   * The <code>status</code> is an usual Servers status: 200 is OK;
   */
  void filteredFileOutput(HttpServletRequest request, HttpServletResponse response,
                          String fileName, Hashtable hash, int status)
          throws IOException, ServletException, EntryPointException {
    int ch;
    InputStream in = null;
    response.setStatus (status);
    try {
      if (hash==null) {
        Debug.trace (this," Filename: "+fileName);
        in = new FileInputStream(fileName);
      }
      else {
        Debug.trace (this," Filename: "+fileName);
        in = new PerlFilterInputStream (new FileInputStream(fileName), hash);
      }
      response.setContentType (HttpUtils.guessContentTypeFromName(fileName).toString ());
      OutputStream out = response.getOutputStream ();
      byte[] buf = new byte[4096];
      while ((ch = in.read(buf))>0) {
        out.write (buf, 0, ch);
      }
      in.close ();
      out.close ();
    }
    catch (IOException e) {
      if (in != null)
        in.close ();
      Debug.trace (this,"Cannot output "+fileName+" "+e.getMessage ());
      throw new EntryPointException ("Cannot output "+fileName+", most probably it is not available"+e.getMessage ());
    }
  }

  /**
   * Return the baseURL of this server.
   */
  public String baseURL () {
    return this.baseURL;
  }

}
