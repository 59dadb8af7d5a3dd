/*
 * Remote contract for storing objects under string keys; each call may fail with RemoteException.
 */
package DE.zenlara.followme.tempStuff;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 
 * Abstract MAS traderinterface
 * 
 */

public interface FNetTrader extends Remote {

	/**
	 * FNetTraderImpl ignores cls and stores as the two-argument put does.
	 */
	public void put(String key, Object obj, Class cls) throws RemoteException;

	public void put(String key, Object obj, String type) throws RemoteException;

	public void put(String key, Object obj) throws RemoteException;

	public Object get(String key) throws RemoteException;

	public void delete(String key) throws RemoteException;
	
}
