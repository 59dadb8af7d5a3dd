/*
 * Stand-in for the FlexiNet middleware's Nucleus. One process is one capsule here, so wrapping
 * a place into a capsule has nothing to do.
 */
package UK.co.ansa.flexinet.cluster;

public class Nucleus {

    public static void wrapCapsule(Object place) {
    }
}
