/*
 * Stand-in for a FlexiNet place: a capsule manager with a name; its property "MOW.trader" gives
 * the trader client (FNetTest.getTrader()). Not Serializable, so it travels as a remote reference.
 */
package UK.co.ansa.flexinet.mobility;

import UK.co.ansa.flexinet.cluster.manager.CapsuleManagerImp;
import UK.co.ansa.flexinet.test.FNetTest;

public class PlaceImp extends CapsuleManagerImp {

    private final String name;

    private PlaceImp(String name) {
	this.name = name;
    }

    public static Object newUnwrapped(String name) {
	return new PlaceImp(name);
    }

    /** "MOW.trader" gives the trader client; there are no other properties. */
    public Object getProperty(String key) {
	return key.equals("MOW.trader") ? FNetTest.getTrader() : null;
    }

    public String toString() {
	return "place " + name;
    }
}
