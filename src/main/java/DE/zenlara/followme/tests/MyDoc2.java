/*
 * A file-backed Document served from Orcl.DocDir, where each referred link becomes another MyDoc2.
 * The index page is given a parameter table with TickerSymbol and Value entries, while any other
 * page gets an empty table. Reading a representation checks that the canonical path lies inside
 * DocDir before opening the file. The file stream is then wrapped with that table.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.DocumentNotFound;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.MimeType;
import DE.zenlara.followme.useraccess.device.httpdevice.HttpUtils;
import DE.zenlara.followme.useraccess.util.FlexiNetInputStream3;
import DE.zenlara.followme.useraccess.util.PerlFilterInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

class MyDoc2 implements Document 
{
    String fname;
    boolean html;
    MimeType mimetype;
    Hashtable parameter;
    
    //Constructor 
    public MyDoc2(String fname, boolean html)
    {
	this.html=html;
	Debug.trace(this, "Now creating document "+fname);
	// An empty name means the index, so "" and "index.xml" both take the else branch below. A null
	// name throws NullPointerException here.
	if(fname.equals("")) fname="index.xml";
	mimetype=HttpUtils.guessContentTypeFromName(fname);
	
	if(!fname.equals("index.xml") &&!fname.equals("") ) {
	    mimetype=HttpUtils.guessContentTypeFromName(fname);
	    Debug.trace(this, " document created from: "
			+Orcl.DocDir+fname);
	    parameter=new Hashtable();
	    // Plain concatenation, so DocDir must end with a separator. For example, "a.xml" becomes
	    // DocDir plus "a.xml".
	    this.fname=Orcl.DocDir+fname;
	} else{
	    try {
	    //Parameter testcode!
		// TickerSymbol
		String TickerSymbol="Orcl (mock-up)";
		String StockValue="25.23423";
		parameter=new Hashtable();
		parameter.put("TickerSymbol",TickerSymbol);
		parameter.put("Value",StockValue);
		Debug.trace(this, " document2 created from: "
			    +Orcl.DocDir+fname);
		this.fname=Orcl.DocDir+"index.xml";
	    }catch ( SecurityException e) {
		Debug.trace(this,"Security Exception:"+e);
	    }
	    
	}
    }
    public MimeType[] getsupportedMimeTypes()
    {
	return new MimeType[] {mimetype};
    }
    /**
     * The requested ctype is not consulted. The returned representation always reports the type
     * guessed from the file name.
     */
    public ExternalRepresentation getExternalRepresentation(final MimeType ctype)
    {
	return new ExternalRepresentation()
	  {
	    public InputStream getInputStream() throws IOException
	    {
		try {
		    // Names such as "../x" resolve outside DocDir and are reported as
		    // FileNotFoundException, which the catch below rethrows as IOException "FileNotFound:
		    // ...".
		    if (!isInDocDir(fname))
			throw new FileNotFoundException(fname);
		    return new FlexiNetInputStream3(new PerlFilterInputStream(
			 new FileInputStream(fname), parameter)); 
		    
		} catch (FileNotFoundException e) {
		    throw new IOException("FileNotFound: "+fname);
		} catch (IOException e) {
		    throw new IOException("IOException:"+e);
		}
	    }
	    
	    public MimeType getMimeType()
	      {
		return mimetype;
	      }
	  };
    }
    private static boolean isInDocDir(String path) throws IOException
    {
	String base = new File(Orcl.DocDir).getCanonicalPath();
	String target = new File(path).getCanonicalPath();
	// The trailing separator keeps a sibling directory from matching the prefix. For example, base
	// "/d/OrclDir/" does not prefix "/d/OrclDir2/x".
	if (!base.endsWith(File.separator))
	    base = base + File.separator;
	return target.startsWith(base);
    }
    public Document getReferredDocument(String link, Properties type) 
	throws DocumentNotFound
    {
	// The link "close" yields null instead of a document. Any other link opens a new MyDoc2 with
	// the same html flag.
	final String tag="close";
	if(link.equals(tag)) 
	    return null;
	else
	    return new 
		MyDoc2(link,html);
    }

}
