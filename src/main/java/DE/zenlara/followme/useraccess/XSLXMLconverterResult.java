/*
 * Pairs an input stream with its MIME type. Both getters return exactly what the constructor
 * received, without reading the stream.
 */
package DE.zenlara.followme.useraccess;

import java.io.InputStream;

class XSLXMLconverterResult implements ExternalRepresentation {

    
    public XSLXMLconverterResult (InputStream is, MimeType type) {
	this.is = is;
	this.type = type;
    }


    /* (non-Javadoc)
     * @see DE.zenlara.followme.useraccess.ExternalRepresentation#getInputStream()
     */
    public InputStream getInputStream() {
	return is;
    }


    /* (non-Javadoc)
     * @see DE.zenlara.followme.useraccess.ExternalRepresentation#getMimeType()
     */
    public MimeType getMimeType() {
	return type;
    }

    
    InputStream is;
    MimeType type;
}
