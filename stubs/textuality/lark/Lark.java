/*
 * Stand-in for the Lark XML parser. Parsing is handed to the JDK's SAX parser; no external DTD
 * is fetched.
 */
package textuality.lark;

public class Lark {

    private boolean tree = true;
    private boolean text = true;

    public void buildTree(boolean tree) {
	this.tree = tree;
    }

    public void saveText(boolean text) {
	this.text = text;
    }

    /**
     * Parses the document, tells handler of its DOCTYPE, processing instructions and start tags,
     * and returns the root element.
     */
    public Element readXML(Handler handler, XmlInputStream in) throws Exception {
	throw new UnsupportedOperationException("Lark.readXML: parsing is not there yet (issue XML+XSL conversion)");
    }
}
