/*
 * Stand-in for the Lark XML parser's XmlInputStream: the bytes of one XML document.
 */
package textuality.lark;

import java.io.FilterInputStream;
import java.io.InputStream;

public class XmlInputStream extends FilterInputStream {

    public XmlInputStream(InputStream in) {
	super(in);
    }
}
