/*
 * Stand-in for the FlexiNet middleware's BadName: a name that cannot be taken apart.
 */
package UK.co.ansa.flexinet.core.naming;

public class BadName extends Exception {

    public BadName() {
    }

    public BadName(String message) {
	super(message);
    }
}
