package DE.zenlara.followme.useraccess;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import ser.nexus.Backend;
import ser.nexus.ConformityException;
import ser.nexus.PnutsScript;
import ser.nexus.Script;
import ser.nexus.XSLInterpreter;

import textuality.lark.Attribute;
import textuality.lark.Element;
import textuality.lark.Entity;
import textuality.lark.Handler;
import textuality.lark.Lark;
import textuality.lark.XmlInputStream;

/**
 * This is a little driver class for the XSL interpreter.
 */
public class XMLXSLconverter implements SimpleConverter {

    protected Vector global_path = new Vector();
    protected String source_path;
    /** "text" and "shorttext" give text/plain, any other mode text/html */
    protected String mode;

    public XMLXSLconverter() {
    };

    public XMLXSLconverter(String mode) {
	this.mode = mode;
    }

    public MimeType[] requires() {
	return new MimeType[] {MimeType.xmlMimeType};
    }

    public MimeType constructedType() {
	if ("text".equals(mode) || "shorttext".equals(mode))
	    return MimeType.textMimeType;
	return MimeType.htmlMimeType;
    }

    /**
     * Converts the doc's text/xml representation with the stylesheet it names, FollowMeASCII for
     * the text modes and FollowMeHTML for the others. The evaluation runs in a ConversionThread
     * writing into a pipe whose reading end is returned.
     */
    public ExternalRepresentation convert(Document doc) throws MimeTypeNotSupported, DeviceError {
	MimeType[] types = doc.getsupportedMimeTypes();
	int i = 0;
	while (i < types.length && !MimeType.xmlMimeType.equals(types[i]))
	    i++;
	if (i == types.length)
	    throw new MimeTypeNotSupported("XMLXSLconverter requires text/xml");
	try {
	    PipedInputStream pipeIn = new PipedInputStream();
	    PrintWriter out = new PrintWriter(new PipedOutputStream(pipeIn));
	    String language = MimeType.textMimeType.equals(constructedType())
		? DE.zenlara.followme.useraccess.util.FollowMeASCII.class.getName()
		: DE.zenlara.followme.useraccess.util.FollowMeHTML.class.getName();
	    prepare(doc.getExternalRepresentation(MimeType.xmlMimeType).getInputStream(), null, doc,
		    out, language, mode).start();
	    return new XSLXMLconverterResult(pipeIn, constructedType());
	} catch (DeviceError e) {
	    throw e;
	} catch (Exception e) {
	    throw new DeviceError("XML conversion failed: " + e);
	}
    }

    public void setSourcePath(String path) {
        this.source_path = path;
    }

    public void addGlobalPath(String path) {
		if (path == null)
	    	return;

		StringTokenizer tok = new StringTokenizer(path, ",");
		int index = 0;

		while (tok.hasMoreTokens())
	    	global_path.insertElementAt(tok.nextElement(), index++);
    }

    public void process(InputStream xml, InputStream xsl, OutputStream outputStream,
                        String language, String mode) {

		final PrintWriter out = new PrintWriter(outputStream);

		try {

			ConversionThread conversion = prepare(xml, xsl, null, out, language, mode);

			conversion.interpreter.evaluate (conversion.root, conversion.backend, out, mode);
    	}

    	catch (StyleNotFound e) {
			Debug.trace(this, e.getMessage());
    	}
   		// extremely ugly...

		catch (Exception e) {
			e.printStackTrace();
    	}
		out.flush ();
    }

    /**
     * The setup shared by process and convert: the backend named by language, the parsed xml
     * (which sets style) and the stylesheet, ready to evaluate. The stylesheet is read from xsl,
     * or, when doc is given, from the text/xml representation of doc's referred document style.
     */
    ConversionThread prepare(InputStream xml, InputStream xsl, Document doc, PrintWriter out,
                             String language, String mode) throws Exception {

		style = null;

			Backend backend = (Backend) Class.forName(language).newInstance();
			Script script = new PnutsScript();

			script.init();
			script.setSourcePath(this.source_path);
			backend.setScript(script);

			/* Create an identity hashtable which is filled with all
			the id's to enable fast linking to parts in the document. */

			Hashtable idTab = new Hashtable();

			backend.setIDs(idTab);

			// Create the XML parser

			Lark xmlLark = new Lark();
			Element xmlDocument;

			// Tell Lark that we want a tree and that we want to save entity text.

			xmlLark.buildTree(true);
			xmlLark.saveText(true);

			xmlDocument = xmlLark.readXML(new Handler () {

				public boolean doDoctype (Entity ent, String rootelem, String pubid) {
					if (style != null) return false;

					style = rootelem + ".xsl";
					return false;
				}

				public boolean doPI (Entity ent, String pi) {
					if (stylesheetPI (pi))
						style = getHref (pi);
					return false;
				}

				public boolean doSTag (Entity ent, Element elem) {
					/* Fill the identity hashtable with all id's */

					if (elem.attribute("id") != null) {
						idTab.put(elem.attribute("id").value(), elem);
					}

					return false;
				}

	    	}, new XmlInputStream(xml));

			/*
			 * So we have read in the XML document.
			 * Now let's read in the XSL document...
	       	 */

			InputStream xsl_stream = xsl;

			if (doc != null) {
				Document styleDoc = style == null ? null : doc.getReferredDocument(style, new Properties());
				if (styleDoc == null)
					throw new StyleNotFound(this, String.valueOf(style));
				xsl_stream = styleDoc.getExternalRepresentation(MimeType.xmlMimeType).getInputStream();
			}

			Lark xslLark = new Lark();

			xslLark.buildTree(true);
			xslLark.saveText(true);

		/* Create sub processors for the stylesheet interpreter */

			XSLInterpreter interp = new XSLInterpreter(backend);
			xslHandler dev = new xslHandler(this, this.source_path, this.global_path, interp);

			// This will also handle import statements

			Element stylesheet = xslLark.readXML(dev,
				new XmlInputStream(xsl_stream));

		   	/* Switch to the script language named by the stylesheet handler, if it can be loaded */
		   	try {

	    		Script dscript = (Script) Class.forName(dev.language).newInstance();

		    	if (this.source_path != null)
					dscript.setSourcePath(this.source_path);

		    	backend.setScript(dscript);
			}
		   	catch (Exception e) {}

	       	// Now that we've parsed and read the doc , let's
	       	// have a go at converting it to our own format...

	       	interp.importStyle (stylesheet);

			return new ConversionThread(interp, xmlDocument, backend, out, mode);
    }

    // StyleNotFound is ugly but convenient

    static class StyleNotFound extends Exception {

		private final XMLXSLconverter converter;

		public StyleNotFound(XMLXSLconverter converter, String msg) {
	    	super("Style file not found.  Looked for style " + msg);
	    	this.converter = converter;
		}
    }

    static class xslHandler extends Handler {

		private final XMLXSLconverter converter;
		String source_path;
		String language;
		Vector global_path;
		XSLInterpreter interp;

		public boolean doPI (Entity ent, String pi) {
	    	if (pi.indexOf("xsl-script-language") == 0) {

			language = pi.substring(20).trim();
	    	}

	    	return false;
		}

		public boolean doSTag (Entity ent, Element tag) {
	    	try {
			/* A handler for the IMPORT statement within the el-file */

			if (tag.type().equals("IMPORT")) {
		    	Attribute href = tag.attribute("href");

		    	if (href == null)
					return false;

		    	String filename = href.value();

		    	File reference = new File(this.source_path, filename);

		    	if (!reference.exists()) {
					for (Enumeration n = this.global_path.elements();
					(!reference.exists()) && n.hasMoreElements();) {
				        reference = new File(n.nextElement().toString(), filename);
					}

					if (!reference.exists()) {
				        StringBuffer path_list =  new StringBuffer ();

				        for (Enumeration n = this.global_path.elements(); n.hasMoreElements();) {
							path_list.append(n.nextElement().toString());

							if (n.hasMoreElements())
					    		path_list.append(",");
				        }

				        throw new StyleNotFound(this.converter,
							    reference + " in " + this.source_path + "," +
							    path_list.toString());
					}
		    	}

		    	FileInputStream inputStream = new FileInputStream(reference);
		    	try {

		    	Lark importLark = new Lark();

		    	importLark.buildTree(true);
		    	importLark.saveText(true);

		    	xslHandler dev = new xslHandler(this.converter, this.source_path, this.global_path, this.interp);

		    	Element importDocument = importLark.readXML(dev,
					new XmlInputStream(inputStream));

		    	this.interp.importStyle (importDocument);
		    	} finally {
		    	    inputStream.close();
		    	}
			}
	    	}
	    	catch (StyleNotFound snf) {
				throw new RuntimeException(snf);
	    	}

	    	catch (FileNotFoundException fnfe) {
				throw new RuntimeException(fnfe);
	    	}

	    	catch (ConformityException ce) {
				throw new RuntimeException(ce);
	    	}

	    	catch (Exception e) {
				throw new RuntimeException(e);
	    	}

	    	return false;
		}

		xslHandler(XMLXSLconverter converter, String source_path, Vector global_path,
			   XSLInterpreter interp) {
	    	this.converter = converter;
	    	this.source_path = source_path;
	    	this.global_path = global_path;
	    	this.interp = interp;	    	
		}
    }

    static boolean stylesheetPI(String s) {
	int i = s.indexOf("xml-stylesheet ");

	if (i == 0) return true;

	return false;
    }

    static String getHref(String pi) {
	int at = pi.indexOf(" href=");

	if (at == -1) return null;

	int st = pi.indexOf('"', at);

	if (st == -1) return null;

	int en = pi.indexOf('"', st + 1);

	if (en == -1) return null;

	return pi.substring(st + 1, en);
    }

    static String style;
}
