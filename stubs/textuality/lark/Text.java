/*
 * Stand-in for the Lark XML parser's Text: character data of an element.
 */
package textuality.lark;

public class Text {

    private final String text;

    public Text(String text) {
	this.text = text;
    }

    public String toString() {
	return text;
    }
}
