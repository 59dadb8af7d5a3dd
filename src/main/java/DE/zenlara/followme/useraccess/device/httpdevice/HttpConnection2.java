package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.tempStuff.FMProperties;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.DocumentNotFound;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.MimeType;
import DE.zenlara.followme.useraccess.MimeTypeNotSupported;
import DE.zenlara.followme.useraccess.util.StreamUtilities;

import UK.co.ansa.flexinet.core.FlexiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * it would be possible to seperate control and user interface
 */

public class HttpConnection2 implements Connection {
  
  //The known documents
  DocumentManager knownDocuments;
  
  //Administration of the Control Window
  ControlManager controlManager;
  
	//The following are for link to my agent
	AgentIface myAgent;
	//The inside URL of this Connection
	public int ConnectionId;
	/**
	 * Random decimal key used in this connection's URLs as "_Conn<key>/" and as its key in
	 * entryPoint.connections.
	 */
	public String ConnectionKey;

  //when the Connection was last accessed
  public long lastAccess;

  //basename of control and documents
  public final String CONTROL = "_Control";

	//Reference to Entrypoint for protocolspecific Data and chldren
	HttpEntryPoint entryPoint;
  
  
	//------------- contactUser ---------------------------------------
  /*
   * contacts the agent, redirects to the control page.
   *
   */
   //the requests are passed because we have to access HTTP specific stuff
	public void contactUser(AgentIface myAgent, HttpServletRequest request, HttpServletResponse response)throws EntryPointException{
		this.myAgent=myAgent;
    
		//give the agent the connection so it can get user info etc
		try{
			myAgent.contactUser(this);
		}catch(FlexiException flex){
			// When the agent cannot be contacted, no redirect is sent.
			throw new EntryPointException("Problems with Flexinet: " + flex.getMessage());
		}
    
    //redirect to the Control-site
	try{
      // The trailing slash matters: service takes the document ID only from text before a "/", so
      // "_Control" without it would give "".
      response.sendRedirect(baseURL()+CONTROL+"/");
		}catch(IOException ioerror){
			//don't know when this ever happens
			throw new EntryPointException("Internal Error: Can't send wait redirect");
		}
		return;
	}  
  
  
  //------------- service ----------------------------------------
  /*
   * Here the execution happens: either the control page is sent,
   * the requested document is delivered, or the document referred
   * by the request is registered and the user is redirected to it.
   * When the call is finished, the Connection is kept for future
   * use.
   */
  public synchronized void service(HttpServletRequest request, HttpServletResponse response) throws IOException, EntryPointException{ 

  	// Updated first, so even a request that later fails counts as an access. The method is
  	// synchronized, so requests on one connection run one at a time.
  	lastAccess=System.currentTimeMillis();
  	
    String URL=relativeURL(request);
	  String QueryString=getQueryString(request);
  	Debug.trace(this,"The URL is: "+URL+"?"+QueryString+"<--");
  	
  	// Example: "_Doc3/x" gives "_Doc3". A URL without "/" gives "", which is never a document key,
  	// so the lookup below fails.
  	String documentID=(URL.indexOf("/")==-1)?"" : URL.substring(0,URL.indexOf("/"));
	  Debug.trace(this,"The documentID is "+documentID);
  	
    
    // The control page is checked before the document lookup. Document keys always start with
    // "_Doc", so they never clash with it.
    if (documentID.equals(CONTROL)){
      controlManager.sendControl(request, response);
      return;
    }else{
      //It is a really document, so find it in the registratur
  		Document document;
  		try{
  			document=knownDocuments.find(documentID);
  		}catch(DocumentNotFound nsd){
  			throw new EntryPointException("Internal Error: Cannot find referred document");
  		}
      
      String pathInfo=restURL(request);
  		//We want to receive some information
  		if ((pathInfo.equals(""))&&QueryString.equals("")){
        Debug.trace(this," Sending direct answer");
  			try{
          ExternalRepresentation er=entryPoint.getSimpleConverter().convert(document);
          response.setContentType(er.getMimeType().toString());
          StreamUtilities.copy(er.getInputStream(), response.getOutputStream());
        }catch(DeviceError derror){
          throw new EntryPointException("Cannot convert output correctly: "+derror);
        }
      }else{
		 Debug.trace(this,"Request contains :"+pathInfo);
          try{
          
  			    Document newDocument=document.getReferredDocument(pathInfo, params(QueryString));
    			  // A null referred document closes the window instead of redirecting.
    			  if (newDocument==null){ //no further document, so the window is closed
            controlManager.close(request,response);
            return;
          }
          
  			 // Each followed reference registers a new key, even for a document already known.
  			 // DocumentManager has no removal, so entries last as long as the connection.
  			 response.sendRedirect(documentURL(knownDocuments.add(newDocument)));
          
          }catch(IOException ioerror){
          //don't know when this ever happens
  				throw new EntryPointException("Internal Error: Can't send wait redirect");
  			}catch(DeviceError derror){
  				throw new EntryPointException("Cannot find my URL: "+derror);
  			}
      }
    }    
	}//service  

  //------------ getDocumentURL ----------------------
  /*
   * At the moment, all Contents are long lived
   * 
   * To EntryPointStuff: some of this methods could go to EntryPointStuff
   */
  public String getDocumentURL(Document document)throws DocumentNotFound{
    try{
      // If the same object was added under several keys, whichever key the scan meets first is
      // used.
      return documentURL(knownDocuments.findKey(document));
    }catch(DeviceError error){
      throw new DocumentNotFound(error.getMessage());
    }
  }
  
		
	//--------------- send -----------------------------------------
  /*
   * Here we get an asynchonous simple message from some other
   * Agent, it can impose as the refered agent, and leads to trouble
   * but that is not the topic here. What we do: we open the received
   * Document in a new window. WRONG?
   *
   */
	public void send(Document document) throws DeviceError{
    Debug.trace(this, "Document received");
    // This only queues a window opening. The browser opens it when it next polls the control page.
    String documentURL=documentURL(knownDocuments.add(document));
		controlManager.addWindow(documentURL);
	}

  //---------------- sendraw --------------------------------------------
  /*
   * we display the Other received External Representation on a Document
   * and let the Converter handle everything.
   * WRONG?
   */
  public void sendraw(ExternalRepresentation externalRepresentation)throws DeviceError{
    send(new MyDoc2(externalRepresentation)); //--> converter...
  }
  
  //------------------------------------------------------------------
  // Documents generated by others...
  // Just send the only representation, don't know to do with referred Document...
  //
  
  public class MyDoc2 implements Document{
    /**
     * The single representation; it is the only one this document offers.
     */
    ExternalRepresentation er;
    
    
    public ExternalRepresentation getExternalRepresentation(MimeType mimeType) throws MimeTypeNotSupported{
      // Only an exact match on the one stored type is served.
      if(er.getMimeType().equals(mimeType)) 
        return er;
      else 
        throw new MimeTypeNotSupported("This Document only supports "+er.getMimeType());
    }
    
    public MimeType[] getsupportedMimeTypes(){
      return new MimeType[]{er.getMimeType()};
    }
    
    /**
     * Always throws, so this document has no references to follow.
     */
    public Document getReferredDocument(String name,Properties properties) throws DocumentNotFound{
      throw new DocumentNotFound("This document does not refer to " + name );
    }
    
    public MyDoc2(ExternalRepresentation er){
      this.er=er;
    }
  }
  
  //-----------------------------------------------------------------
  //NOW WE DEAL WITH THE RELATION BETWEEN URL AND CLasses ...

  //here we deal with adding new documents
  class DocumentManager{
    /**
     * Maps "_DocN" keys to documents.
     */
    private Hashtable docList=new Hashtable(100);//Key-Document
    private long runningNumber=0;
   
    public DocumentManager(){}
    
    //-------------add-------------------------------------
    /*
    * adds an document-Object
    *
    */
	
    public String add(Document document){
      // runningNumber only grows, so keys are unique within this connection.
      String key=generateDocKey();
      docList.put(key,document);
      return key;
    }
    
  //--------------- find ----------------------------------------------
    /*
     * Finds the document for a key
     * 
     */
    public Document find(String key) throws DocumentNotFound{
      Document document=(Document)docList.get(key);
      if (document==null) 
        throw new DocumentNotFound("Document with key " + key +" not found");
      else 
        return document;
    }
  
    public String findKey(Document document) throws DocumentNotFound{  
	    String key;
	    Enumeration keys=docList.keys();
      while(keys.hasMoreElements()){
   	    key=(String)keys.nextElement();
   	  // Compares by identity, not equals, so an equal but different object is not found.
   	  if (document==docList.get(key))
      		return key;
      }
      throw new DocumentNotFound("Document " + document +" not found");
	  }  
  
    private synchronized String generateDocKey(){ 
	  // The first key is "_Doc1", then "_Doc2", and so on.
	  runningNumber++;
    return "_Doc"+runningNumber;
    }
  }
   
  //takes cgare of creating and opening new windows
  class ControlManager{
    private Vector openControlCommands;
    private int windowCount;
    
    /**
     * 10 000 ms. It is sent as seconds, so the page retries after 10 s when idle.
     */
    private final long CONTROLREFRESH=10*1000; //time in ms until page is new loaded


    public ControlManager()throws EntryPointException{
       //Create a basic Vector
      openControlCommands=new Vector(2);

      //Accesses the 'InstallationPage' of the Control to set some paramteres in this one!
      windowCount=0;
      // This is queued first, so the first control poll installs the control window, e.g.
      // installControlWindow('<base>_Conn<key>/_Control/','ControlOf<key>'). It needs
      // ConnectionKey and baseURL(), so the key must exist first.
      openControlCommands.addElement("installControlWindow("
        +"\'"+baseURL()+CONTROL +"/\',"
        +"\'"+"ControlOf"+ConnectionKey +"\'"
        + ")");
    }    
    
    /*
     * adds some window opening calls to the Control-commands
     */
    public void addWindow(String documentURL){
      // Starts at 0, so the first window is "Window1Of<key>". Names stay unique within the
      // connection.
      windowCount++;
      openControlCommands.addElement("openNewWindow("
      			+"\'"+"Window" +windowCount
      			+"Of"+ConnectionKey +"\',"
      			+"\'"+documentURL+"\'"
      			+")");
    }

    /*
	 * sends an empty page to close the page of timeout 
     */
	public void close(HttpServletRequest request, HttpServletResponse response) throws EntryPointException{
        Debug.trace(this,"Closing window ");
		try{
          entryPoint.fileOutput(request, response, entryPoint.closeFileName);
		}catch(IOException ioerror){
          //don't know when this ever happens
          throw new EntryPointException("Internal Error during construction of HTML-page for wait: \n"+ioerror.getMessage());
		}catch(ServletException serror){
          throw new EntryPointException("Internal Error during construction of HTML-page for wait: \n"+serror.getMessage());
        }
	}

    
         /*
     * if there is nothing waiting, a Meta refresh is delivered
     * else an empty page with Java Script Commands is delivered
     * 
     */
    public void sendControl(HttpServletRequest request, HttpServletResponse response) throws EntryPointException{
        String javaScriptCommand;
        long pageRetry;
  
        //depending of there are openControlCommands, we send ControlInformation, else prepage again with long timespan
    if (openControlCommands.isEmpty()){
          // Nothing is queued: an empty command, and the next poll after 10 s.
          javaScriptCommand="";
          pageRetry=CONTROLREFRESH/1000;
      }else{
          //is there some thing to do, deliver a page html with  load control info as java script call
          javaScriptCommand=(String)openControlCommands.firstElement();
          // firstElement is the first occurrence, so this removes exactly the command just taken,
          // even if an equal string is queued later.
          openControlCommands.removeElement(javaScriptCommand);
          pageRetry=1;
      }
      
      Hashtable replacements=new Hashtable(2);
      replacements.put("PageRetry", String.valueOf(pageRetry));
      replacements.put("JavaScriptCommand", javaScriptCommand);
      Debug.trace(this,"Sending Control Info "+javaScriptCommand);
      
      try{
          entryPoint.filteredFileOutput(request, response, entryPoint.controlFileName, replacements, HttpServletResponse.SC_GATEWAY_TIMEOUT);
      }catch(IOException ioerror){
          //don't know when this ever happens
          throw new EntryPointException("Internal Error during construction of HTML-page for wait: \n"+ioerror.getMessage());
      }catch(ServletException serror){
          throw new EntryPointException("Internal Error during construction of HTML-page for wait: \n"+serror.getMessage());
      }
    }

 
  }
  
  
  //--------------- documentURL -----------------------------------
  /*
   * gives complete URL of document
   *
   */
	private String documentURL(String docKey)throws DeviceError{
		try{
			// The trailing "/" lets service split the document key off the path.
			return baseURL()+docKey+"/";
		}catch(EntryPointException epe){
			throw new DeviceError("Cannot construct documentURL: "+epe);
		}
	}
    
	//--------------- baseURL -----------------------------------
	/*
	 * Creates the URL for this class -- not in the case
	 * and so separate from relativeURL.
	 * 
	 * This could still be dependand on the HttpServletRequest.
	 */
	private String baseURL() throws EntryPointException{
		// Example: entryPoint.baseURL() + "_Conn12345/".
		return entryPoint.baseURL()+HttpEntryPoint.keyStart+ConnectionKey+"/";
	}

	//------------- close -----------------------------------------
	/*
	 * deregisters Entrypoint
	 *
	 * even more stuff should be done!
	 */
	public void close(){
		// Only removes the connection from the entry point's map.
		entryPoint.connections.remove(ConnectionKey);
	}
  
  
	//-------------- generateKey -----------------------------------
	/*
	 * Generates a key
	 * 
	 */
	private String generateKey()throws DeviceError{
		// At most 100 random draws before giving up.
		int tries=100;
		//the key gives access to the connection, so it must not be predictable
		Random generator=new java.security.SecureRandom();
		String key;
		for (int j=0; j<tries; j++){
			// 128 random bits, written in decimal, so a key cannot be found by trying.
			key=new java.math.BigInteger(128, generator).toString();
			//if entry not used, take it
			if (entryPoint.connections.get(key)==null){
				return key;
			}
		}
		//no answer found
		throw new DeviceError("httpConnection ran out of keys");
	}


	//-------------- relativeURL ---------------------------------------
	/*
	 * This should return what has comed to be inside after the
	 * outermost URL this serlvet is associated with. For us the
	 * request should be _Conn202/SomethingElse
	 * it will return SomethingElse
   *
   * Hmm Not very good, doesn't work in case of filenames
	 */
	private String relativeURL(HttpServletRequest request){
		//the pathinfo holds the part of the URL after the
		//servlet and before the "?" if there is some
		String path=request.getPathInfo().substring(1);
		// getPathInfo starts with "/", which substring(1) dropped. This drops one more for a
		// doubled slash.
		if (path.startsWith("/")){
			path=path.substring(1);}
	
		int pos=path.indexOf("/");
		if (pos==-1){
			return "";
		}else{
			// Drops the connection segment: "/_Conn202/_Doc3/x" gives "_Doc3/x". "/_Conn202" gives
			// "".
			return path.substring(pos+1);
		}
	}

	/*
	 * Just gives restURL of an request with the EntryPoint in mind
	 */

	private String restURL(HttpServletRequest request){
		String temp=relativeURL(request);
		int pos=temp.indexOf("/");
		if (pos==-1){
			return "";
		}else{
			// Drops the document segment: "_Doc3/x" gives "x", and "_Doc3/" gives "".
			return temp.substring(pos+1);
		}
	}

  
	//-------------- getQueryString -------------------- -------------
	/*
	 * returns the raw query string of a GET or the body of a POST,
	 * still holding the + and %xx stuff.
	 */

	private String getQueryString(HttpServletRequest request) throws IOException{
		// Methods other than GET and POST yield "".
		String data="";
   
		//a POST carries its data in the body
		if (request.getMethod().equals("POST")){
			ServletInputStream in;
      	
      try {
	 	 in = request.getInputStream();
 
      ByteArrayOutputStream urBuffer= new ByteArrayOutputStream();

      int numRead;
      int chunkSize = 8192;
      byte[] chunk = new byte[chunkSize];
          // Reads the whole body in 8192-byte chunks. An IOException is passed on to the caller.
          while((numRead=in.read(chunk, 0, chunkSize))!=-1) {
            urBuffer.write(chunk, 0, numRead);
          }     
            
          // Bytes are decoded with the platform default charset.
          data=new String(urBuffer.toByteArray());
        }catch(java.io.IOException e){
          throw e;
        }
           
        }
        
    //else the user has made a query
    if (request.getMethod().equals("GET")){
			data= request.getQueryString();
    }
    // A GET without a query returns null here, so callers always get a string.
    if (data==null) data="";
    Debug.trace(this," QueryString is "+data);
    return data;
	}       
    
  //---------------- params --------------------------------------------
  /*
    * Turns the QueryString in a PArameter Properties, resolves that + and %20 etc.
    *
    */
   
   private FMProperties params(String data){          
    FMProperties adds = new FMProperties();
    // parseQueryString gives String[] values. Single values are unwrapped to String, and
    // multi-valued keys stay String[], so readers must handle both.
    Hashtable temp = javax.servlet.http.HttpUtils.parseQueryString(data);
    Enumeration keys = temp.keys();
    String currentKey; 
    Object currentObject;
    while(keys.hasMoreElements()){
      currentKey = (String)keys.nextElement();
      currentObject = temp.get(currentKey);
      //If it isn't an array than it is a String
      if(!currentObject.getClass().isArray())
        adds.put(currentKey, currentObject);
      //If it is an array with a length one than it is a normal String
      else if( Array.getLength(currentObject)==1)
        adds.put(currentKey, (String)Array.get(currentObject, 0));
      //else it is an Array
      else
        adds.put(currentKey, currentObject);
      }
              
      //Alles in den Debugstream
      Enumeration entries = adds.keys();
      Object key;
      Object value;
      while(entries.hasMoreElements()){
        key=entries.nextElement();
        value=adds.get(key);
        Debug.trace(this,"   "+key+" : "+value);
      }
        
      return adds;          
   }

  //-----------------------------------------------------------------------
  // Constructor
  public HttpConnection2(HttpEntryPoint entryPoint)throws EntryPointException{
    
    lastAccess=System.currentTimeMillis();
    
    	//get a reference to the Entry from which we are spawned
		this.entryPoint=entryPoint;
		
		//get an Id for the Connection:
		this.entryPoint.ConnectionNumber++;
		// A sequential number per entry point, distinct from the random ConnectionKey used in
		// URLs.
		ConnectionId=this.entryPoint.ConnectionNumber;
		
		try {
			// The key must be set before ControlManager is built, since its first command embeds
			// the key.
			ConnectionKey=generateKey();
		} catch (DeviceError derror){
			throw new EntryPointException(derror.getMessage());
		}
						
    
    
  		//created after the key, since the ControlManager uses it
		this.knownDocuments=new DocumentManager();
		this.controlManager=new ControlManager();

		//put into List of Connections
		this.entryPoint.connections.put(ConnectionKey,this);
    
    this.entryPoint.sweep();
  }//Constructor

    

  
}
