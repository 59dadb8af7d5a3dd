/*
 * Serves one browser session over HTTP for an agent. Each browser URL becomes a Request in
 * waitingRequests and is passed to the agent through the event handler. The browser thread then
 * waits on that request's lock until send stores the agent's document and releases it. The
 * connection lock is taken when a request goes to the agent and is released by send, so a second
 * new URL waits for it. contactUser opens the session under the empty start URL and redirects the
 * browser there, and service handles every later hit with the document, its XSL-to-HTML rendering,
 * or a retrying wait page.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.tempStuff.FMProperties;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.Connection2EventHandler;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.QualityOfService;
import DE.zenlara.followme.useraccess.XMLXSLconverter;
import DE.zenlara.followme.useraccess.lock.Lock;
import DE.zenlara.followme.useraccess.lock.LockException;
import DE.zenlara.followme.useraccess.lock.LockTimeout;
import DE.zenlara.followme.useraccess.lock.LockWaitTimeout;

import UK.co.ansa.flexinet.core.FlexiException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpConnection implements Connection {

    /**
     * Sequence number taken from the entry point's ConnectionNumber counter when this connection
     * is built.
     */
    public int ConnectionId;
    /**
     * Random decimal key from generateKey; it is this connection's key in entryPoint.connections
     * and the last part of baseURL.
     */
    public String ConnectionKey;
    /**
     * Held while a request is with the agent; send refuses to run unless it is locked, and
     * releases it after storing the document.
     */
    Lock connectionLock;
    /**
     * Pending requests keyed by their relative URL, so a reload of the same URL finds the request
     * already handed to the agent.
     */
    Requests waitingRequests;
    /**
     * The request that send fills; set each time a request is created while the connection lock is
     * held.
     */
    Request currentRequest;
    /**
     * Millisecond timestamp set at construction and on every service call.
     */
    long lastAccess;
    HttpEntryPoint entryPoint;
    Connection2EventHandler eventHandler;
    QualityOfService qualityOfService;
    static final int CONNECTIONWAIT = 10000;
    /**
     * 10000 ms, so each blocking acquire here gives up after 10 seconds.
     */
    static final int AGENTWAIT = 10000;	// How long to block for a connection or request lock
    /**
     * Passed as each new Request's lifetime; 600000 ms is ten minutes.
     */
    static final int REQUESTTIMEOUT = 600000;	// Lifetime of a waiting request
    /**
     * Used as the connection lock's duration and, divided by 1000, reported as 3600 seconds when
     * that lock times out.
     */
    static final int AGENTTIMEOUT = 3600000;	// How long takes it until I consider the agent as dead
    /**
     * Divided by 1000 for the wait page's PageRetry value, giving "10".
     */
    static final int BROWSERRETRY = 10000;	//  How often should I refresh the wait page
    /**
     * Id of the request that contactUser creates; the redirect to baseURL() plus "/" has an empty
     * relative URL, so service finds that request under this id.
     */
    static final String STARTINDEX = "";

    /**
     * Leaves the connection lock and a fresh start request both held, with currentRequest pointing
     * at the request, so the agent can answer through send.
     */
    public void waitForRequest() throws EntryPointException {
		try {
	    	connectionLock.acquire(AGENTWAIT);
		}
		catch (LockWaitTimeout ltwt) {
	    	throw new EntryPointException("Internal Error: Can't get connection lock");
		}
		catch (LockTimeout ltt) {
	    	throw new EntryPointException("Internal Error: Connection lock timed out too early");
		}

		// Keyed by STARTINDEX; an earlier start request under the same key is replaced in the
		// table.
		Request r = this.waitingRequests.newRequest(REQUESTTIMEOUT, STARTINDEX);
		currentRequest = r;

		try {
	    	// Held until send releases it, so the browser's acquire in service waits for the
	    	// agent's document.
	    	r.acquire(AGENTWAIT);
		}
		catch (LockWaitTimeout ltwt) {
	    	throw new EntryPointException("Internal Error: Can't get request lock");
		}
		catch (LockTimeout ltt) {
	    	throw new EntryPointException("Internal Error: Request lock timed out too early");
		}
    }

    /**
     * Use waitForRequest for making a request to the agent.
     * The contactUser method of the Agent needs a connection,
     * because it might start to use it !
     *
     * @param agent An object which represents the hosting agent
     */
    public void contactUser(AgentIface agent, HttpServletRequest Httpreq,
			HttpServletResponse Httpres)
    throws EntryPointException {
		waitForRequest();

		// Call the contactUser method of the agent

		try {
	    	// The agent gets this connection and may answer at once through send, which releases
	    	// both locks taken by waitForRequest.
	    	agent.contactUser(this);
		}
		catch (FlexiException fe) {
			// Frees the start request and the connection lock so later browser requests are not
			// locked out.
			releaseLocks(currentRequest);
	    	throw new EntryPointException("Problems with Flexinet: " + fe.getMessage());
		}

	    // Now send the redirect back to the browser

		try {
	    	// The target is baseURL() followed by "/", whose relative URL is "", matching the
	    	// request made by waitForRequest.
	    	Httpres.sendRedirect(baseURL() +  "/" + STARTINDEX);
		}
		catch (IOException ioe) {
	    	throw new EntryPointException("Internal Error: Can't send wait redirect");
		}
    }

    /**
     * Handles one browser hit: a URL with no pending request becomes a new request for the agent;
     * then the thread waits up to AGENTWAIT for the document, sending a wait page if none arrives,
     * and otherwise removes the request and writes the document.
     */
    public void service(HttpServletRequest Httpreq,
			HttpServletResponse Httpres)
    throws IOException, EntryPointException {
		lastAccess = System.currentTimeMillis();
		String ReqURL = relativeURL(Httpreq);

		Debug.trace(this, "The URL is: " + ReqURL + "<--");
		// A hit means this URL was already handed to the agent, for example a wait-page reload or
		// the contactUser start page, so no new agent call is made.
		Request r = waitingRequests.findRequest(ReqURL);

		if (r == null) {

			// There is no request correspondending to the browser request ?
			// Making a new one

	    	try {
				// If another request keeps the connection lock for the whole AGENTWAIT of 10
				// seconds, the browser gets the busy error.
				connectionLock.acquire(AGENTWAIT);
			}
	    	catch (LockWaitTimeout ltwt) {
				throw new EntryPointException("ConnectionError: Agent is busy");
			}
	    	catch (LockTimeout ltt) {
				throw new EntryPointException("AgentCommunicationError: " +
							  "Agent did not responds since " +
							  AGENTTIMEOUT / 1000 +
							  " seconds. Giving up");
			}

			// eventHandler is only set by send(doc, h, qos), so without it no agent call is
			// possible; the connection lock is given back first.
			if (eventHandler == null) {
				releaseLocks(null);
				throw new EntryPointException("Internal Error in Agent: " +
							  "EventHandler not properly set");
			}

			// Keyed by the relative URL so a reload finds it through findRequest.
			r = waitingRequests.newRequest(REQUESTTIMEOUT, ReqURL);
			currentRequest = r;

			try {
				// Held until send releases it, so the acquire below waits for the agent's
				// document.
				r.acquire(AGENTWAIT);
			}
			catch (LockWaitTimeout ltwt) {
				throw new EntryPointException("Internal Error: Can't get request lock");
			}
			catch (LockTimeout ltt) {
				throw new EntryPointException("Internal Error: Request lock timed out too early");
			}

			// we added all information for Agent to process the request


			// That's what we came for...

			try {
				// The relative URL and the parsed parameters go to the agent, which answers later
				// through send.
				eventHandler.request(relativeURL(Httpreq),
						this.params(Httpreq));
			}
			catch (DeviceError de) {
				// Drops the request and frees both locks so the URL can be tried again.
				releaseLocks(r);
				throw new EntryPointException("Problems during the request of an document from the Agent");
			}
		}
		try {
			// Blocks up to AGENTWAIT; success means send has stored r.doc and released this lock.
			r.acquire(AGENTWAIT);
		}
		catch (LockWaitTimeout ltwt) {
	    	// The agent has not answered within 10 seconds; the request stays in waitingRequests
	    	// so the wait page's reload finds it.
	    	sendWaitToBrowser(Httpreq, Httpres, r.id);

	    	return;
		}
		catch (LockTimeout ltt) {
	    	throw new EntryPointException("There was no waiting document, most probably the request timed out");
		}

		Document doc = r.doc;

		try {
			// Released before the request is dropped; Request.release also calls the table's
			// refresh.
			r.release();
		}
		catch (LockException le) {
	    	throw new EntryPointException("Problems during releasing requestlock");
		}

		// Removed so a later hit on the same URL asks the agent again instead of reusing this
		// answered request.
		waitingRequests.destroyRequest(r);

		// we have a document to output to the user


		output(doc, Httpreq, Httpres);
    }

    /**
     * Renders the entry point's wait file with the placeholders below and status 504
     * (SC_GATEWAY_TIMEOUT).
     */
    private void sendWaitToBrowser(HttpServletRequest Httpreq,
				   HttpServletResponse Httpres,
				   String Id)
    throws EntryPointException {
		Hashtable replaceInfo = new Hashtable(2);

		// HomeURL points back at the same relative URL, so the reload lands on the pending request
		// in service.
		replaceInfo.put("HomeURL", baseURL() + "/" + relativeURL(Httpreq));
		replaceInfo.put("BaseURL", entryPoint.baseURL());
		replaceInfo.put("PageRetry", String.valueOf(BROWSERRETRY / 1000));

		// This way the waiting link will call myself

		try {
			entryPoint.filteredFileOutput(Httpreq, Httpres, entryPoint.waitFileName,
			replaceInfo, HttpServletResponse.SC_GATEWAY_TIMEOUT);
			}
		catch (IOException ioe) {
	    	throw new EntryPointException("Internal Error during construction" +
					  " of HTML-page for wait: \n" +
					  ioe.getMessage());
    	}
		catch (ServletException se) {
	    	throw new EntryPointException("Internal Error during construction" +
					  " of HTML-page for wait: \n" +
					  se.getMessage());
    	}
    }

    /**
     * Writes the agent's document to the response: text/xml is turned into HTML by
     * XMLXSLconverter.process with the document's XSL and the FollowMeHTML backend, while any
     * other type is copied unchanged under its own content type.
     */
    private void output(Document output, HttpServletRequest req,
			HttpServletResponse res)
    throws EntryPointException {
		try {
	    	// A null document or stream is reported as an EntryPointException rather than answered
	    	// with an empty body.
	    	if (output == null || output.getExternalRepresentation() == null)
			throw new EntryPointException("Agent sent empty document.");

	    	Debug.trace(this, "Document arrived: Type = " + output.getMimeType());

	    	// Exact string match, so a type carrying parameters such as a charset is copied
	    	// instead of converted.
	    	if (output.getMimeType().equals("text/xml")) {
				Debug.trace(this, "XMLDocument arrived");

				InputStream xml = output.getExternalRepresentation();

				// The stylesheet comes as a separate Document from getXSL; without its stream no
				// conversion is possible.
				if (output.getXSL() == null ||
				output.getXSL().getExternalRepresentation() == null)
		    		throw new EntryPointException("Agent sent empty layout information.");

				InputStream xsl = output.getXSL().getExternalRepresentation();

				try {
			    	// Convert InputStream + XSL into OutputStream + html

			    	XMLXSLconverter conv = new XMLXSLconverter();

			    	// Set before process writes the body.
			    	res.setContentType("text/html");

			    	// process catches and logs its own conversion failures, so a failing
			    	// stylesheet does not raise an exception here.
			    	conv.process(xml, xsl, res.getOutputStream(),
				 	   		"DE.zenlara.followme.useraccess.util.FollowMeHTML", null);
			    	xml.close();
			    	xsl.close();

		    	res.getOutputStream().close();
				}
				catch (IOException ioe) {
			    	// Closes both inputs before turning the failure into an EntryPointException; a
			    	// failure while closing is ignored.
			    	try {
			    		xml.close();
			    		xsl.close();
			    	}
			    	catch (IOException closing) {
			    	}
			    	throw new EntryPointException("Problems with XML-XSL conversion");
				}
	    	}
	    	else {
				try {
			    	res.setContentType(output.getMimeType());

			    	// At most 2048 bytes per read; for example a 5000-byte document can take reads
			    	// of 2048, 2048 and 904 before read returns -1.
			    	byte [] buffer = new byte[2048];
			    	int read;
			    	InputStream input = output.getExternalRepresentation();

			    	read = input.read(buffer, 0, buffer.length);

			    	while (read != -1) {
						res.getOutputStream().write(buffer, 0, read);
						read = input.read(buffer, 0, buffer.length);
			    	}
			    	input.close();

			    	res.getOutputStream().close();
				}
				catch (IOException ioe) {
			    	throw new EntryPointException("Problems with copying agent output");
				}
	    	}
		}
		catch (FlexiException fe) {
	    	fe.printStackTrace(System.out);
	    	throw new EntryPointException("Problems with FlexiNet");
		}
    }

    /**
     * Records the handler that service later calls for new URLs, then delivers doc like send(doc).
     */
    public void send(Document doc, Connection2EventHandler h, QualityOfService qos)
    throws DeviceError {
	eventHandler = h;
	qualityOfService = qos;
	send(doc);
    }

    public void send(Document doc) throws DeviceError {
	
		// Only valid while a request is with the agent, that is after waitForRequest or a new URL
		// in service took the connection lock.
		if (!connectionLock.locked())
	    	throw new DeviceError("no send expected");

		// Stored before the releases so the browser thread that acquires the request next reads
		// it.
		currentRequest.doc = doc;

		try {
	    	// The request goes first, letting the browser thread in service take it; then the
	    	// connection lock lets the next new URL go to the agent.
	    	currentRequest.release();
	    	connectionLock.release();
		}
		catch (LockException le) {
	    	throw new DeviceError("Problems during releasing request and connection lock");
		}
    }

    /*
     * After a failure, drops the request r (if any) and releases it and the
     * connection lock, so that the next browser request is served again.
     */
    private void releaseLocks(Request r) {
		try {
			// r leaves the table before its lock is released; a LockException from either release
			// is ignored.
			if (r != null) {
				waitingRequests.destroyRequest(r);
				r.release();
			}
			connectionLock.release();
		}
		catch (LockException le) {
		}
    }

    public String baseURL() throws EntryPointException {
		return entryPoint.baseURL() + HttpEntryPoint.keyStart + ConnectionKey;
    }

    public void close() {
		// Only unregisters the key from the entry point's table.
		entryPoint.connections.remove(ConnectionKey);
    }

    public QualityOfService getQualityOfService() {
		return null;
    }

    public void setQualityOfService(QualityOfService qos) {
    }

    /**
     * Draws a random 128-bit number from SecureRandom, as decimal text, and retries up to 100
     * times while the key is already in entryPoint.connections.
     */
    private String generateKey() throws DeviceError {
		String key;

		int retries = 100;
		Random rand = new SecureRandom();

		for (int i = 0; i < retries; i++) {
	    	// The value lies in 0 to 2^128 - 1, so a key has up to 39 digits.
	    	key = new BigInteger(128, rand).toString();

	    	if (entryPoint.connections.get(key) == null)
				return key;
		}
		throw new DeviceError("httpConnection ran out of keys");
    }

    /**
     * Drops the leading slash, one more if present, then everything up to and including the next
     * slash. Example: path info "/k/dir/page.html" gives "dir/page.html", and "/k" with no further
     * slash gives "", the STARTINDEX id.
     */
    private String relativeURL(HttpServletRequest Httpreq) {
		String URL = Httpreq.getPathInfo().substring(1);

		if (URL.startsWith("/"))
	    	URL = URL.substring(1);

		int splitpos = URL.indexOf("/");
		if (splitpos == -1)
	    	return "";

		return URL.substring(splitpos + 1);
    }

    /**
     * Collects form parameters from a POST body or a GET query string into FMProperties; other
     * methods and a missing query string parse as an empty string. Repeated names are joined with
     * ':', so "a=1&a=2&b=3" gives a = "1:2" and b = "3".
     */
    public FMProperties params(HttpServletRequest request) {
		int  Length = 0;
		int ReadLength = 8192;
		byte[] bContent;
		Hashtable h;
		String s = "";
		if (request.getMethod().equals("POST")) {

			try {
				ServletInputStream input = request.getInputStream();
				bContent= new byte[request.getContentLength()];

				// FIX-ME This presently only reads Content-Length Bytes.
				int NumRead = input.readLine(bContent, 0 , bContent.length);

				while (NumRead != -1) {
		    		Length += NumRead;
		    		NumRead = input.readLine(bContent, Length, ReadLength);
				}

				s = new String(bContent);
			}
			catch (IOException e) {
	   		 }

			}

		if (request.getMethod().equals("GET")) {
			s = request.getQueryString() ;
		}

		if (s == null)
			s = "";

		Debug.trace(this, " QueryString is " + s);

		h = javax.servlet.http.HttpUtils.parseQueryString(s);

		FMProperties res = new FMProperties();
		Enumeration i = h.keys();
		while (i.hasMoreElements()) {
	    	String key = (String) i.nextElement();
	    	Object listVals = h.get(key);

	    	// Values that are not arrays are stored as they are.
	    	if (!listVals.getClass().isArray())
				res.put(key, listVals);
	    	else
	    	{
	    	// Join multiple values of the same parameter with ':'
	 		String value = "";
			for (int field = 0; field < Array.getLength(listVals); field++)
		    	if (value != "")
					value = value + ":" + (String) Array.get(listVals, field);
		    	else
		    		value = (String) Array.get(listVals, field);

		    	res.put(key, value);
		   	}
		}
		return res;
    }

    /**
     * Takes the next ConnectionNumber as its id, then registers the connection in the entry
     * point's table under a fresh key.
     */
    public HttpConnection(HttpEntryPoint server)
    throws EntryPointException {
		// service reports a LockTimeout on this lock as the agent not answering for AGENTTIMEOUT /
		// 1000 = 3600 seconds.
		connectionLock = new Lock(AGENTTIMEOUT);
		waitingRequests = new Requests();
		currentRequest = null;
		lastAccess = System.currentTimeMillis();
		eventHandler = null;
		qualityOfService = null;

		entryPoint = server;

		entryPoint.ConnectionNumber++;

		ConnectionId = entryPoint.ConnectionNumber;

		try {
	    	ConnectionKey = generateKey();
		}
		catch (DeviceError de) {
	    	throw new EntryPointException(de.getMessage());
		}

		// From here the connection can be found through its key.
		entryPoint.connections.put(ConnectionKey, this);

		entryPoint.sweep();
    }
}
