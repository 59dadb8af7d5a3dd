/*
 * Stand-in for the XSL interpreter's ConformityException: a stylesheet that breaks the rules,
 * such as a rule without a pattern.
 */
package ser.nexus;

public class ConformityException extends Exception {

    public ConformityException(String message) {
	super(message);
    }
}
