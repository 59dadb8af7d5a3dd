package DE.zenlara.followme.tempStuff;

import UK.co.ansa.flexinet.core.naming.BadName;
import UK.co.ansa.flexinet.core.naming.NameUtil;
import UK.co.ansa.flexinet.trivtrader.service.TrivTrader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * 
 * FollowMe - simple Trader that can be called by all hosts
 * 
 * The trader keeps objects under string keys and is itself bound as "FNetTrader"
 * in an RMI registry on the host and port named by the "flexinet.trader" property.
 * 
 */


public class FNetTraderImpl extends UnicastRemoteObject implements FNetTrader {
 
	private Hashtable objects;
	
	
	/**
	 * Looks up the trader named by traderurl, or by the "flexinet.trader" property if none is given
	 *
	 */
	public static FNetTrader getTrader() {
		return getTrader("");
	}

	public static FNetTrader getTrader(String traderurl) {

		FNetTrader trd;
		Registry reg;
		String registryURL;
		String urlpart;
		TraderName tn;
		
		/* Build trader url */	
		urlpart = traderurl;
		if ((urlpart==null) || (urlpart.equals(""))) {
			urlpart= System.getProperty("flexinet.trader");
		}
		tn = FNetTraderImpl.parseName(urlpart);

		try {
			Debug.trace("???","Looking for registry at port "+tn.port);
			reg=LocateRegistry.getRegistry(tn.hostname,tn.port);
			registryURL = "//"+tn.hostname+"/FNetTrader";
			Debug.trace("???","Found, now looking for "+registryURL);
			trd = (FNetTrader)reg.lookup(registryURL);
		} catch (java.rmi.AccessException e) {
			Debug.trace("???","Error AccessException "+e);
			e.printStackTrace();
			return null; 
		} catch (RemoteException e) {
			Debug.trace("???","Error RemoteException "+e);
			e.printStackTrace();
			return null; 
		} catch (NotBoundException e) {
			Debug.trace("???","Error NotBoundException "+e);
			e.printStackTrace();
			return null;
		}
		return trd;
        
	}

	public FNetTraderImpl(String traderurl) throws RemoteException {
		
		objects = new Hashtable();
		
		TraderName tn;
		String urlpart;

		/* Only the trader named by the "flexinet.trader" property is created */
		urlpart = traderurl;
		if ((urlpart!=null) && (!urlpart.equals(""))) {
			return;
		}
		tn = FNetTraderImpl.parseName(System.getProperty("flexinet.trader"));

		System.setSecurityManager(new RMISecurityManager());
		Registry reg = null;
		String registryURL="";
		try {
			/* This is the local host */
			if (InetAddress.getByName(tn.hostname).equals(InetAddress.getLocalHost()))  {
				/* this is a local registry: create it and bind this trader */
				Debug.trace(this, "Creating registry at port "+tn.port);
				reg = LocateRegistry.createRegistry(tn.port);
				registryURL = "//"+tn.hostname+"/FNetTrader";
				Debug.trace(this, "Now binding to "+registryURL);
				reg.bind(registryURL,this);

			} else {
				Debug.trace(this, "Can only create local traders!");
			}
		} catch (java.rmi.AccessException e) {
			Debug.trace(this, "Error AccessException "+e);
			e.printStackTrace();
		} catch (RemoteException e) {
			Debug.trace(this, "Error RemoteException "+e);
			throw e;
		} catch (UnknownHostException e) {
			Debug.trace(this, "Error UnknownHostException for "+tn.hostname+"  "+e);
			e.printStackTrace();
		} catch (AlreadyBoundException e) {
			Debug.trace(this, "Already bound: rebinding!");
			try {
				reg.rebind(registryURL, this);
			} catch (java.rmi.AccessException ee) {
				Debug.trace(this, "Error AccessException "+ee);
				ee.printStackTrace();

			} catch (RemoteException ee) {
				Debug.trace(this, "Error RemoteException "+ee);
				ee.printStackTrace();
			}
		}
	}

	/*
	 * parse a name, composed out of components, server, port etc.
	 */
	private static TraderName parseName(String urlpart) {

		Debug.trace("???","parse called with "+urlpart);
		TraderName tn;
		tn = new TraderName();

		String name;
		int breakpos;
		int slashpos;
		try {
			name = NameUtil.getPartName(urlpart,0);
			breakpos = name.indexOf(':');
			if (breakpos==-1) {
				Debug.trace("???","parse failed");
				throw new BadName();
			}
			slashpos = name.indexOf('/',breakpos+1);
			tn.hostname = name.substring(0,breakpos);
			try {
				if (slashpos!=-1) {
					tn.port = Integer.parseInt(name.substring(breakpos+1,slashpos));
				} else {
					tn.port = Integer.parseInt(name.substring(breakpos+1));
				}
			} catch (NumberFormatException e) {
				Debug.trace("???","Error parsing port name");
				throw e;
			}
		} catch (BadName e) { throw new IllegalArgumentException("bad trader name "+urlpart); }

		Debug.trace("???","Parseresult is: Hostname "+tn.hostname+" Port "+tn.port);
		return tn;
		
	}

	public void put(String key, Object obj, Class cls) {
		this.put(key,obj);
	}

	public void put(String key, Object obj, String type) {
		this.put(key,obj);
	}
	
	public void put(String key, Object obj) {
		if (objects.containsKey(key)) {
			Debug.trace(this," Traderinfo: Key "+key+"already in use. Rebinding");
		} else {
			Debug.trace(this," Traderinfo: Binding"+key+".");
		}
		objects.put(key,obj);
	}

	public Object get(String key) {
		if (objects.containsKey(key)) {
			Debug.trace(this," Traderinfo: Get for "+key+",");
		} else {
			Debug.trace(this," Traderinfo: Get:"+key+" not found.");
		}
		return objects.get(key);
	}

	public void delete(String key) {
		if (objects.containsKey(key)) {
			Debug.trace(this," Traderinfo: Delete: for "+key+",");
		} else {
			Debug.trace(this," Traderinfo: Delete:"+key+" not found.");
		}
		objects.remove(key);
	}

	/**
	 * 
	 * Starts the trader service as a stand-alone program: with Debug.rmi set, an RMI trader
	 * is created from the "flexinet.trader" property and the main thread is suspended;
	 * otherwise the TrivTrader is started with the given arguments.
	 */
	public static void main(String[] args) throws RemoteException {


		if (!Debug.rmi) {
			TrivTrader.main(args);
		} else {
			new FNetTraderImpl("");
			Debug.trace("???","trader started");
			Thread.currentThread().suspend();
		}

	}
		


}
