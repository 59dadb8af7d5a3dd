/*
 * Guesses a file's MIME type from the end of its name, falling back to a new text/html type when
 * no ending matches.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.useraccess.MimeType;

public class HttpUtils {
  public static MimeType guessContentTypeFromName (String name) {

		// Guess from the file name's ending; default is text/html

		if (name.endsWith ("html")) { return MimeType.htmlMimeType;
		} else if (name.endsWith ("txt")) { return MimeType.textMimeType;
		} else if (name.endsWith ("gif")) { return MimeType.gifMimeType;
		} else if (name.endsWith ("jpg")) { return MimeType.jpegMimeType;
		} else if (name.endsWith ("htm")) { return MimeType.htmlMimeType;
		} else if (name.endsWith ("xml")) { return MimeType.xmlMimeType;
		} else if (name.endsWith ("xsl")) { return MimeType.xmlMimeType;
		}
		// Names like "photo.jpeg" land here, because endings are checked without a dot and "jpeg"
		// ends in none listed.
		return new MimeType ("text/html");
  }
}
