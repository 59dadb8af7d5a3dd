package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.MimeType;
import DE.zenlara.followme.useraccess.MimeTypeNotSupported;
import DE.zenlara.followme.useraccess.SimpleConverter;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

/**
 * Used to display the converted Document as HTML to the user.
 */
public class HttpConverter implements SimpleConverter{

 static final MimeType xmlMimeType = MimeType.xmlMimeType;
 static final MimeType htmlMimeType = MimeType.htmlMimeType;
 
 SimpleConverter xmlxslConverter;

 public HttpConverter()throws DeviceError{
  xmlxslConverter = new XMLXSLconverter(null);
 }

/**
 * Order of preference: text/html as is, then text/xml through the XSL converter, then the first
 * declared type.
 */
public ExternalRepresentation convert(Document document)throws MimeTypeNotSupported, DeviceError{

  // A null document is rejected before any MIME type is read.
  if (document == null) throw new DeviceError("Converter got an empty document.");	
  if (document.getsupportedMimeTypes().length > 0)
   Debug.trace(this,"Document conversion requested: Type[0] = " + document.getsupportedMimeTypes()[0]);

  //check wether it contains a html which is the browsers prefered format
  for(int i=0;i<document.getsupportedMimeTypes().length;i++){
   if (document.getsupportedMimeTypes()[i].equals(htmlMimeType)) 
   try{
    // If this throws, the loop goes on and may still fall through to XML or the first type.
    return document.getExternalRepresentation(new MimeType("text/html"));
   }catch(MimeTypeNotSupported mts){
    //can happen if the document states that it supports the mimetype,
    //but does not supply an external representation, using the mimetype.
    Debug.trace(this,"Usage Error: Document claims to support text/html, but does not provide an external representation");
   }
  }
  //else if it contains a xml document convert it to html
  for(int i=0;i<document.getsupportedMimeTypes().length;i++){
    if(document.getsupportedMimeTypes()[i].equals(xmlMimeType)){
     try{
      Debug.trace(this,"XML Document(Type2) arrived: Type = " + document.getsupportedMimeTypes()[0]);
      // Any failure of the XML conversion becomes a DeviceError; there is no fallback to the first
      // type.
      return xmlxslConverter.convert(document);
     }catch(MimeTypeNotSupported mts){
     //should not happen, since the converter claims to require this format
      throw new DeviceError("Internal Error: Converter got wrong document. "+mts);
     }catch(DeviceError derror){
    //should not happen? 
      throw new DeviceError("Internal Error: Converter does not work as expected." + derror);
     }
    }      
   }
   //else take the first possible mimetype
   if (document.getsupportedMimeTypes().length == 0)
    throw new DeviceError("The document, the agent sent, does not support a correct MIME-type");   
   
   else try{
    // With neither HTML nor XML, the first declared type is passed through unconverted.
    return document.getExternalRepresentation(document.getsupportedMimeTypes()[0]);
   }catch(MimeTypeNotSupported mts){
    //can happen if the document states that it supports the mimetype,
    //but does not supply an external representation, using the mimetype.
    throw new DeviceError("Internal Error: Agent sent wrong document. "+mts);
   }
 }
 
 /**
  * Declares text/xml in and text/html out, matching the XML branch of convert.
  */
 public MimeType[] requires(){
  return new MimeType[] {new MimeType("text/xml")};
 }

 public MimeType constructedType(){
  return new MimeType("text/html");
 }

  

}
