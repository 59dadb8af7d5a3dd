package DE.zenlara.followme.useraccess;

import java.io.IOException;
import java.io.InputStream;

/** This is a representation of the Document and is send over the wire. This is the only form of a Document
 *   you can transfer with UserAccess.
 *  Most times this is the bitsequence of the ExternalRepresentation, but theortically it 
 *  could be anything else as well.
 *  But no matter what, it is assumed to be unmodifable, hold some DataSequence 
 *   and a MimeType.
 */
public interface ExternalRepresentation {
  /** This is the DataSource of ExternalRepresentation. Usually this is the bitsequence of some file.
   *  But theortically it could be anything else as well.
   */
  public InputStream getInputStream() throws IOException;

  /** remark: Do not use terms like plain-text but text/plain
   *  possible text-types: text/plain, text/css, text/rtf, text/html, text/xml
   *  audio: audio/basic, audio/mpeg, audio/midi, audio/x-wav
   *  application: application/octet-stream, application/xml, application/javascript, application/postscript, application/mac-binhex40, 
   *  application/x-compresses, application/x-bzip,  .., application/pdf, application/executable
   *  application/msword, application/vnd/ms-powerpoint,...
   *  image: image/tiff, image/jpeg, image/gif, image/x-png
   */	
  public MimeType getMimeType();
}
