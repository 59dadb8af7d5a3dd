/*
 * A mobile agent that serves MyDoc2 documents to user devices. For a ConnectivityDescription, send
 * looks up the UserAccess registered under "UA@" plus the host's IP, opens a Connection and
 * attaches an MyEvH, which pushes the index at once. DocDir is shared static state read by MyDoc2.
 * Failures are traced and never reach the caller.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceNotAvailable;
import DE.zenlara.followme.useraccess.UserAccess;

import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.mobility.MobileObject;
import UK.co.ansa.flexinet.test.FNetTest;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Orcl extends MobileObject implements OrclIface
{
  public String name;
  /**
   * Prefix for document paths. It is concatenated directly with file names, so it needs a trailing
   * separator. Each new Orcl replaces it with the "Orcl.DocDir" system property when that is set.
   */
  public static String DocDir= "W:\\followme\\fast\\TestStarts\\OrclDir\\";
  public String registryHost = "registry.example";
  
  public Orcl()
    {
	DocDir=System.getProperty("Orcl.DocDir",DocDir);
    }
  
  /** Sets the name and returns 'this'.
   */
  public OrclIface init(String name)
    {
      this.name = name;

      Debug.trace(this,"Agent " + this.name + " is starting");
      Debug.trace(this,"Agent " + this.name + " is ready");

      return this;
    }


  public void restart(Exception e)
    { Debug.trace(this,"Agent "+name+" restarting after "+e);  }

  public void contactUser(final Connection conn)
   {
	 try {
	     // The constructor already selects HTML and sends the index, so the init call below does
	     // not change the document already sent.
	     final MyEvH listner=new MyEvH	  		
		 ("HTML",conn);
	     listner.init("HTML");
	     Debug.trace(this, "Eventhandler created");
	 } catch ( Exception e ) {
	     Debug.trace(this,"Exception: "+e.getMessage());
	     e.printStackTrace();
	 }
    }
    
  public void send(final ConnectivityDescription cd)
    {
	Debug.trace(this, "This is Orcl");
	try {
	    UserAccess ua=(UserAccess) FNetTest.getTrader().get("UA@"+(InetAddress.getByName(cd.getHost())).getHostAddress());
	    // DeviceNotAvailable is not a FlexiException, so it lands in the generic catch below.
	    if (ua == null) throw new DeviceNotAvailable("No UserAccess registered for "+cd.getHost());
	    final Connection conn=ua.openConnection(cd);
	    new MyEvH("HTML",conn);
	} catch (FlexiException fe) {
	    Debug.trace(this, "Error FlexiException "+fe);
	    fe.printStackTrace();
	} catch (UnknownHostException uhe) {
	    Debug.trace(this, "Error UnknownHostException "+uhe);
	    uhe.printStackTrace();
	} catch (Exception e) {
	    Debug.trace(this, "Error Exception "+e);
	    e.printStackTrace();
	}
    }

}
