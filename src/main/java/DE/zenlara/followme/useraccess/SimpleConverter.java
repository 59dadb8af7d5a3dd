package DE.zenlara.followme.useraccess;

/**
 * requires() lists the accepted inputs and constructedType() the single output. convert throws
 * MimeTypeNotSupported when the document offers none of the required types.
 */
public interface SimpleConverter {
    /** as SimpleConverter can not construct every other MimeType from an incoming one via pats of converter chains
     *  this method lists all supported incoming MimeType for
     *  pipeline handlers
     *<br>
     *  @return a list of MimeTypes which it expects the incoming Document to have
     *  <br>
     *  Hybrid converter implementers might give a list with more then one MimeType
     *  <br>
     */
    public MimeType[] requires();

    /** this one just returns what it can constructs
     *  @return the single Constructed Type
     */
    public MimeType constructedType();
    

    /**
     * @return null if no such Converter is available, if given ExternalRepresentation does not support the MimeType requires()
     *  throw  a MimeTypeNotSupported exception
     */ 
    public ExternalRepresentation convert(Document a_doc) throws MimeTypeNotSupported, DeviceError;
}
