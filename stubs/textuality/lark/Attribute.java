/*
 * Stand-in for the Lark XML parser's Attribute: a name and its value.
 */
package textuality.lark;

public class Attribute {

    private final String name;
    private final String value;

    public Attribute(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public String name() {
	return name;
    }

    public String value() {
	return value;
    }
}
