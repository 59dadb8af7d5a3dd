/*
 * Starts a hosting place named "AgentFactory", registers it with the trader from its "MOW.trader"
 * property, then creates an Orcl in a new cluster and registers its interface under "Orcl" so
 * clients can look it up. A FlexiException during setup is only traced, and the main thread is
 * still suspended afterwards.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.tempStuff.Debug;

import UK.co.ansa.flexinet.cluster.Cluster;
import UK.co.ansa.flexinet.cluster.Nucleus;
import UK.co.ansa.flexinet.cluster.manager.CapsuleManagerImp;
import UK.co.ansa.flexinet.core.FlexiException;
import UK.co.ansa.flexinet.mobility.PlaceImp;
import UK.co.ansa.flexinet.trivtrader.FNetTrader;

public class AgentFactory
{
    static final String OrclName = "Orcl";
    
    public static void main(String[] args)
    {
	try {
	    // Constructor argument array for createObject, filled with OrclName just before the Orcl
	    // is created.
	    Object Args[] = new Object[1];		
	    String name = "AgentFactory"; 
	    try {
		PlaceImp place =
		    (PlaceImp) PlaceImp.newUnwrapped(name);
		// The place is wrapped before its properties are read and before it is handed to the
		// trader and asked for a cluster.
		Nucleus.wrapCapsule(place);
                
		FNetTrader trader = (FNetTrader) 
		    place.getProperty("MOW.trader");
		Debug.trace(new AgentFactory(),"Trader: "+trader);
		trader.put(name, place);
		Debug.trace(new AgentFactory(),"Starting new Orcl");
		Cluster clust = ((CapsuleManagerImp) place).createCluster();
		Args[0] = OrclName;
		OrclIface My_Orcl = (OrclIface) 
		    clust.createObject(Orcl.class, Args).iface();
		// Put the new Orcl in the trader, so that it can be found
		// by clients.
		trader.put(OrclName, My_Orcl);
		     } catch (FlexiException fe) {
			 Debug.trace(new AgentFactory(), "Error FlexiException "+fe);
			 fe.printStackTrace();
		     }
	    Debug.trace(new AgentFactory(),"Now waiting");
	    // Suspends the main thread with no resume, so main never returns and the place and the
	    // Orcl stay hosted.
	    Thread.currentThread().suspend();
	} catch (Exception e) {
	Debug.trace(new AgentFactory(),"Exception: "+e);
	e.printStackTrace();
	}
    }
}
