/*
 * Stand-in for a FlexiNet place: a capsule manager with properties; "MOW.trader" gives the
 * trader client.
 */
package UK.co.ansa.flexinet.mobility;

import UK.co.ansa.flexinet.cluster.manager.CapsuleManagerImp;

public class PlaceImp extends CapsuleManagerImp {

    public static Object newUnwrapped(String name) {
	throw new UnsupportedOperationException("PlaceImp: not there yet (issue Trader and remote references)");
    }

    public Object getProperty(String key) {
	throw new UnsupportedOperationException("PlaceImp: not there yet (issue Trader and remote references)");
    }
}
