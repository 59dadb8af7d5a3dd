/*
 * Stand-in for the Lark XML parser. Parsing is handed to the JDK's SAX parser; no external DTD
 * is fetched.
 */
package textuality.lark;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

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
    public Element readXML(final Handler handler, XmlInputStream in) throws Exception {
	final Entity entity = new Entity();
	final Vector open = new Vector();
	final Element[] root = new Element[1];
	final StringBuffer chars = new StringBuffer();

	DefaultHandler2 sax = new DefaultHandler2() {

	    /** Hands the characters read so far to the open element; whitespace alone is left out. */
	    private void flushText() {
		if (text && tree && !open.isEmpty() && chars.toString().trim().length() > 0)
		    ((Element) open.lastElement()).children().addElement(new Text(chars.toString()));
		chars.setLength(0);
	    }

	    public void startDTD(String name, String publicId, String systemId) {
		handler.doDoctype(entity, name, publicId);
	    }

	    public void processingInstruction(String target, String data) {
		flushText();
		handler.doPI(entity, data == null || data.length() == 0 ? target : target + " " + data);
	    }

	    public void startElement(String uri, String localName, String qName, Attributes atts) {
		flushText();
		Attribute[] attributes = new Attribute[atts.getLength()];
		for (int i = 0; i < attributes.length; i++)
		    attributes[i] = new Attribute(atts.getQName(i), atts.getValue(i));
		Element element = new Element(qName, attributes);
		if (open.isEmpty())
		    root[0] = element;
		else if (tree)
		    ((Element) open.lastElement()).children().addElement(element);
		open.addElement(element);
		handler.doSTag(entity, element);
	    }

	    public void endElement(String uri, String localName, String qName) {
		flushText();
		open.removeElementAt(open.size() - 1);
	    }

	    public void characters(char[] ch, int start, int length) {
		chars.append(ch, start, length);
	    }

	    /** Any external entity reads as empty. */
	    public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
		return new InputSource(new StringReader(""));
	    }
	};

	XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
	reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	reader.setProperty("http://xml.org/sax/properties/lexical-handler", sax);
	reader.setContentHandler(sax);
	reader.setEntityResolver(sax);
	reader.parse(new InputSource(in));
	return root[0];
    }
}
