/*
 * Stand-in for the XSL interpreter's Binder: it binds one piece of a rule's action to the
 * backend.
 */
package ser.nexus;

import textuality.lark.Element;

public class Binder {

    public static void processAction(Object o, Element subject, Backend b) {
	throw new UnsupportedOperationException("Binder: not there yet (issue XML+XSL conversion)");
    }
}
