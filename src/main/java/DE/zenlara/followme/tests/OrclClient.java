/*
 * Command-line client that builds a ConnectivityDescription from three arguments (type, number,
 * host), or from built-in defaults otherwise. It fetches the "Orcl" interface from the trader and
 * calls send once. Any exception is traced and printed.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.ConnectivityDescription;

import UK.co.ansa.flexinet.test.FNetTest;

public class OrclClient {
    public static void main(String[] args) {
	    OrclIface  iface = null;
            ConnectivityDescription cd;
	    if (args.length==3) {
            	cd=new ConnectivityDescription(args[0],args[1],args[2]);
	    } else {
            	cd=new ConnectivityDescription("sms","5550100","203.0.113.4");
	    }
            Debug.trace(new OrclClient(),
            	"Trying to send an "+cd.getType()+"-message to "+cd.getNumber()+" on host " +
                    cd.getHost()+".");

            String ID="Orcl";
            	        
      try
      {
	  // "Orcl" matches the key AgentFactory registers. A failed lookup or send ends in the catch
	  // below.
	  iface = (OrclIface) FNetTest.getTrader().get(ID);
	  iface.send(cd);
      }
      catch (Exception e)
        { Debug.trace(new OrclClient(),"Exception: "+e); e.printStackTrace(); }
  }
}
