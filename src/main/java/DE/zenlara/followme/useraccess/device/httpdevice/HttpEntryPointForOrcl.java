package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.tempStuff.Debug;

import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.test.FNetTest;
import UK.co.ansa.flexinet.trivtrader.FNetTrader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class OWNS the Server and the individual Connections
 */

public class HttpEntryPointForOrcl
extends HttpEntryPoint {

  /* Some constraints for my internal URL handling */
  static final String NewTag    = "_NEW";		/* Create a PA with name x */
  static final String SearchTag = "_SEARCH";		/* Connect to PA at name x */

  /* The request parameters needed for the two actions */
  static final String AgentNameTag   ="AGENTNAME";
  static final String TraderNameTag  ="TRADER";


/* Service interface for Servlet container */

/**
 * Initialise the servlet
 */
  @Override
  public void init(ServletConfig config)
  throws ServletException {
    super.init (config);
  }

  /**
   * Get servlet information
   */
  public String getServletInfo() {
    String hostname;
    try {
      hostname = InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException uhe) {
      hostname = "Unknown.Host";
    }
    return "http-Entry point running on host "+hostname;
  }

  /**
   * Service HTTP requests.
   * The first path element selects the action: a new agent, a search
   * for an agent, an existing connection, or else a file.
   */
  public void service(HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException {
    try {
      StringTokenizer st1 = new StringTokenizer (
                              request.getPathInfo () != null
                              ?  request.getPathInfo ()
                              : ""
                              ,"/");
      String nextToken;
      if (st1.countTokens ()==0) {
        this.fileServer (request, response);
      }
      else {
        nextToken = st1.nextToken();
        Debug.trace (this,"URL contains: -->"+nextToken+"<--");
        if (nextToken.equals (HttpEntryPointForOrcl.NewTag)) {
          this.createNewAgent (request, response);
        }
        else if (nextToken.equals(HttpEntryPointForOrcl.SearchTag)) {
          this.SearchAgent (request, response);
        }
        else if (nextToken.startsWith (keyStart)) {
          String key = nextToken.substring (keyStart.length(), nextToken.length());
          HttpConnection2 connection = (HttpConnection2)this.connections.get(key);
          if (connection == null) {
            throw new EntryPointException ("Connection with Key "+key+" not found");
          }
          connection.service (request, response);
        }
        else {
          this.fileServer (request, response);
        }
      }
    } catch (EntryPointException ee) {
      this.ErrorPage (request, response, "EntryPointException", ee.getMessage ());
    }
  }

  /**
   * Create new Agent
   */
  private void createNewAgent (HttpServletRequest request, HttpServletResponse response)
  throws IOException, EntryPointException {
    String name = request.getParameter (AgentNameTag);
    Debug.trace (this,"Now the personal assistant "+name+" should be created.");
    new HttpConnection2 (this).service (request, response);
  }

  /**
   * Search for existing Agent
   */
  private void SearchAgent (HttpServletRequest request, HttpServletResponse response)
  throws EntryPointException, IOException {
    Debug.trace (this,"Searching for an Agent");
    String agentName = request.getParameter (AgentNameTag);
    String traderName = request.getParameter (TraderNameTag);
    Debug.trace (this,"Trying to find Agent "+agentName+" using trader at "+traderName);
    Object o=null;

    // getTrader reads the trader from "flexinet.trader"; the one named here is set only for that
    // read, then this server's own is put back. Without a name, this server's own is used.
    FNetTrader tr;
    synchronized (System.getProperties()) {
      String ownTrader = System.getProperty ("flexinet.trader");
      if (traderName != null)
        System.getProperties().put ("flexinet.trader", traderName);
      tr = FNetTest.getTrader();
      if (ownTrader != null)
        System.getProperties().put ("flexinet.trader", ownTrader);
    }
    AgentIface agent;
    try {
      agent = (AgentIface)tr.get (agentName);
    }
    catch (FlexiException fe) {
      throw new EntryPointException ("FlexiNetExceptions: Problems with Flexinet: "+fe.getMessage ());
    }

    if (agent==null) {
      throw new EntryPointException ("Agent not found");
    }
    Debug.trace (this,"Agent "+agentName+" found!");
    try {
    new HttpConnection2 (this).contactUser (agent, request, response);
    }
    catch (FlexiException fe) {
      throw new EntryPointException ("Cannot open connection for "+agentName+"\n"
      + fe.getMessage ());
    }
    Debug.trace (this,"Connection created");
  }

}
