/*
 * Stand-in for the Lark XML parser's Element: its type (the tag name), its attributes, and its
 * children, Elements and Texts in document order.
 */
package textuality.lark;

import java.util.Vector;

public class Element {

    private final String type;
    private final Attribute[] attributes;
    private final Vector children = new Vector();

    public Element(String type, Attribute[] attributes) {
	this.type = type;
	this.attributes = attributes;
    }

    public String type() {
	return type;
    }

    /**
     * The attribute of that name, or null when the element has none.
     */
    public Attribute attribute(String name) {
	for (int i = 0; i < attributes.length; i++)
	    if (attributes[i].name().equals(name))
		return attributes[i];
	return null;
    }

    public Attribute[] allAttributes() {
	return attributes;
    }

    public Vector children() {
	return children;
    }
}
