package DE.zenlara.followme.useraccess;

import java.util.Properties;

/**
 * getReferredDocument may return null for a link that ends navigation, as MyDoc2 does for "close".
 * Callers must check for it before use.
 */
public interface Document {
    /** @return a ExternalRepresentation of this Document in the exact MimeType given type
     * @throws a MimeTypeNotSupported exception is thrown if no such Converter is available
     */ 
    public ExternalRepresentation getExternalRepresentation(MimeType type) throws MimeTypeNotSupported;

    /** @returns a list of MimeTypes which this Document can export to ExternalRepresentations 
     */
    public MimeType[] getsupportedMimeTypes();

    /**
     * returns a copy of a representatin of a part of this Document.
     * It allows the implementer a much cheaper way of implementing a document which is 
     * a copy, view, or any other derivation, of a physical document.
     * @throws DocumentNotFound if the document is not found.
     * The client can examine the Properties which might refer to the UserAccess 
     * which might be the refereed one, but the client has to recognise that by himself.
     */ 
    public Document getReferredDocument(String ReferenceId, Properties options)
	throws DocumentNotFound;
}
