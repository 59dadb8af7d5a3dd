/*
 * Sends the index document over a Connection on construction, then sends one MyDoc2 for each
 * requested tag. The mode string picks the html flag passed to every document, so init must run
 * before any document is built.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document;

import UK.co.ansa.flexinet.core.FlexiException;

import java.util.Properties;

public class MyEvH
{
    private boolean html;
    Document indexdoc;
    Connection conn;

    public MyEvH() {
	Debug.trace(this, "MyEvH2 may not be called without Arg");
    }
    
    public MyEvH(String mode, Connection c) 
	throws DeviceError
    {
	// Sets html before the index document is created, because MyDoc2 takes the flag at
	// construction.
	init(mode);
	conn=c;
	// Send the index of this document
	MyDoc2 doc=new MyDoc2("index.xml",html);
	try {
	    conn.send(doc);
	} catch (FlexiException e) {
	    Debug.trace(this,"Problems while sending documents");
	    e.printStackTrace();
	}
    }
    
    public void request(String tag, Properties prop) {
	try  {
	    conn.send(new MyDoc2(tag,html));
	} catch (Exception e) {
	    Debug.trace(this,"Problems with sending a document");
	    e.printStackTrace();
	}
    }
    public void init(String mode) {
	// Only the exact string "ASCII" turns html off. A null mode throws NullPointerException.
	if(mode.equals("ASCII")) 
	    html=false;
	else 
	    html=true;
    }

    public void init(Properties parameter)
    {
	// A missing "mode" property gives null, which fails in init(String).
	init(parameter.getProperty("mode"));
	
    }
}
