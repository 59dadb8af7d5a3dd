/*
 * Stand-in for the XSL interpreter's Binder: it binds one piece of a rule's action to the
 * backend.
 */
package ser.nexus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import textuality.lark.Element;
import textuality.lark.Text;

public class Binder {

    /**
     * A Text goes to the backend, <children/> processes the subject's children, and any other
     * element is a flow object: with its attributes as the current characteristics, the backend's
     * method of its name ('-' as '_') is called, or else its children are processed.
     */
    public static void processAction(Object o, Element subject, Backend b) {
	if (o instanceof Text) {
	    b.text((Text) o);
	    return;
	}
	Element el = (Element) o;
	if (el.type().equals("children")) {
	    b.interpreter.processChildren(subject, b);
	    return;
	}
	Method method;
	try {
	    method = b.getClass().getMethod(el.type().replace('-', '_'), Element.class, Element.class);
	} catch (NoSuchMethodException e) {
	    method = null;
	}
	b.styles.push(el.allAttributes());
	try {
	    if (method == null)
		b.processRuleChildren(el, subject);
	    else
		method.invoke(b, el, subject);
	} catch (IllegalAccessException e) {
	    throw new RuntimeException(e);
	} catch (InvocationTargetException e) {
	    if (e.getCause() instanceof RuntimeException)
		throw (RuntimeException) e.getCause();
	    throw new RuntimeException(e.getCause());
	} finally {
	    b.styles.pop();
	}
    }
}
