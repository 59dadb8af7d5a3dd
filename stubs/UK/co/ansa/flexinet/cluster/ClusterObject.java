/*
 * Stand-in for what a FlexiNet cluster hands back for an object it created: iface() gives what
 * the object's init returned.
 */
package UK.co.ansa.flexinet.cluster;

public class ClusterObject {

    private final Object iface;

    public ClusterObject(Object iface) {
	this.iface = iface;
    }

    public Object iface() {
	return iface;
    }
}
