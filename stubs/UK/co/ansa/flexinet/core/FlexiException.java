/*
 * Stand-in for the FlexiNet middleware's FlexiException: every failure of the middleware
 * (an unreachable trader, a broken remote link, a failed object creation). Unchecked, because
 * the project catches it around calls that declare nothing.
 */
package UK.co.ansa.flexinet.core;

public class FlexiException extends RuntimeException {

    public FlexiException(String message) {
	super(message);
    }

    public FlexiException(String message, Throwable cause) {
	super(message, cause);
    }
}
