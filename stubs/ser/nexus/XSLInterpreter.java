/*
 * Stand-in for the early XSL flow-object interpreter: a small interpreter of <rule>s. A rule's
 * first child element is its pattern, <root/> or <target-element type="T"/>; the rest is its
 * action. A rule may carry mode="M".
 */
package ser.nexus;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import textuality.lark.Attribute;
import textuality.lark.Element;
import textuality.lark.Text;

public class XSLInterpreter {

    private final Vector rules = new Vector();
    private Element root;
    private String mode;

    public XSLInterpreter(Backend backend) {
    }

    /** Adds the stylesheet's rules after those imported before. */
    public void importStyle(Element stylesheet) throws ConformityException {
	Enumeration e = stylesheet.children().elements();
	while (e.hasMoreElements()) {
	    Object o = e.nextElement();
	    if (o instanceof Element && ((Element) o).type().equals("rule")) {
		if (pattern((Element) o) == null)
		    throw new ConformityException("rule without a pattern");
		rules.addElement(o);
	    }
	}
    }

    /** Makes backend write to out and processes root in mode. */
    public void evaluate(Element root, Backend backend, PrintWriter out, String mode) {
	this.root = root;
	this.mode = mode;
	backend.out = out;
	backend.interpreter = this;
	process(root, backend);
	out.flush();
    }

    /** The first rule matching el in the current mode, else the first matching rule without one. */
    void process(Element el, Backend backend) {
	Element rule = null;
	for (int pass = 0; pass < 2 && rule == null; pass++)
	    for (int i = 0; i < rules.size() && rule == null; i++) {
		Element r = (Element) rules.elementAt(i);
		Attribute m = r.attribute("mode");
		String wanted = pass == 0 ? mode : null;
		if ((m == null ? wanted == null : m.value().equals(wanted)) && matches(pattern(r), el))
		    rule = r;
	    }
	if (rule == null) {
	    processChildren(el, backend);
	    return;
	}
	Vector action = rule.children();
	for (int i = action.indexOf(pattern(rule)) + 1; i < action.size(); i++)
	    Binder.processAction(action.elementAt(i), el, backend);
    }

    void processChildren(Element el, Backend backend) {
	Enumeration e = el.children().elements();
	while (e.hasMoreElements()) {
	    Object o = e.nextElement();
	    if (o instanceof Text)
		backend.text((Text) o);
	    else
		process((Element) o, backend);
	}
    }

    private boolean matches(Element pattern, Element el) {
	if (pattern.type().equals("root"))
	    return el == root;
	Attribute type = pattern.attribute("type");
	return pattern.type().equals("target-element") && type != null && type.value().equals(el.type());
    }

    private static Element pattern(Element rule) {
	Enumeration e = rule.children().elements();
	while (e.hasMoreElements()) {
	    Object o = e.nextElement();
	    if (o instanceof Element)
		return (Element) o;
	}
	return null;
    }
}
