/*
 * Stand-in for the FlexiNet capsule manager: it makes clusters.
 */
package UK.co.ansa.flexinet.cluster.manager;

import UK.co.ansa.flexinet.cluster.Cluster;

public class CapsuleManagerImp {

    public Cluster createCluster() {
	return new Cluster();
    }
}
