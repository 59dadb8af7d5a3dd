/*
 * Stand-in for a FlexiNet cluster: createObject makes an instance with the no-argument
 * constructor and calls its public init that takes that many arguments.
 */
package UK.co.ansa.flexinet.cluster;

public class Cluster {

    public ClusterObject createObject(Class cls, Object[] args) {
	throw new UnsupportedOperationException("Cluster.createObject: not there yet (issue Trader and remote references)");
    }
}
