/*
 * Stand-in for the XSL interpreter's Backend: the base of the flow-object writers
 * (FollowMeHTML, FollowMeASCII). It keeps the output and the stack of current characteristics.
 */
package ser.nexus;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import textuality.lark.Attribute;
import textuality.lark.Element;
import textuality.lark.Text;

public class Backend {

    protected PrintWriter out;
    protected Styles styles = new Styles();
    protected Script script;
    protected Hashtable ids;
    /** The interpreter evaluating with this backend, set by XSLInterpreter.evaluate. */
    XSLInterpreter interpreter;

    /**
     * The characteristics of the flow objects being processed, innermost last.
     */
    public static class Styles {

	private final Vector stack = new Vector();

	void push(Attribute[] attributes) {
	    stack.addElement(attributes);
	}

	void pop() {
	    stack.removeElementAt(stack.size() - 1);
	}

	/** The innermost value of that characteristic, or null. */
	public Object getCurrent(String name) {
	    for (int i = stack.size() - 1; i >= 0; i--) {
		Attribute[] attributes = (Attribute[]) stack.elementAt(i);
		for (int j = 0; j < attributes.length; j++)
		    if (attributes[j].name().equals(name))
			return attributes[j].value();
	    }
	    return null;
	}

	/** The current value as a Unit, or null when absent or malformed. */
	public Unit getUnit(String name) {
	    Object value = getCurrent(name);
	    if (value == null)
		return null;
	    try {
		return new Unit((String) value);
	    } catch (NumberFormatException e) {
		return null;
	    }
	}

	/** TRUE for true or yes, FALSE for false or no, otherwise null. */
	public Boolean getBoolean(String name) {
	    Object value = getCurrent(name);
	    if (value == null)
		return null;
	    String s = ((String) value).trim().toLowerCase();
	    if (s.equals("true") || s.equals("yes"))
		return Boolean.TRUE;
	    if (s.equals("false") || s.equals("no"))
		return Boolean.FALSE;
	    return null;
	}
    }

    public void setScript(Script script) {
	this.script = script;
    }

    public void setIDs(Hashtable ids) {
	this.ids = ids;
    }

    /** Each child of el goes through Binder.processAction. */
    public void processRuleChildren(Element el, Element subject) {
	Enumeration e = el.children().elements();
	while (e.hasMoreElements())
	    Binder.processAction(e.nextElement(), subject, this);
    }

    /** Only the child elements of el named name go through Binder.processAction. */
    public void processChild(String name, Element el, Element subject) {
	Enumeration e = el.children().elements();
	while (e.hasMoreElements()) {
	    Object o = e.nextElement();
	    if (o instanceof Element && ((Element) o).type().equals(name))
		Binder.processAction(o, subject, this);
	}
    }

    public void text(Text text) {
	text(text.toString());
    }

    public void text(String text) {
	out.print(text);
    }
}
