/*
 * Stand-in for the FlexiNet middleware's MobileObject, the base of agents. An agent is not
 * Serializable, so it travels as a remote reference and stays in the process that created it.
 */
package UK.co.ansa.flexinet.mobility;

public class MobileObject {
}
