/*
 * Stand-in for the FlexiNet trivial trader's interface: a name service that keeps objects
 * under keys for all processes.
 */
package UK.co.ansa.flexinet.trivtrader;

public interface FNetTrader {

    public void put(String key, Object obj, Class type);

    public void put(String key, Object obj);

    /** The object under key, or null for an unknown key. */
    public Object get(String key);
}
