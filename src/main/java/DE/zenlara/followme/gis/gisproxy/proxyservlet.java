package DE.zenlara.followme.gis.gisproxy;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet that acts as a proxy to a map server that does not allow cross-domain requests from
 * deployed applets. All http requests
 * to this servlet are encpasulated in a normal http-request to the 'proxyurl' (setable
 * as a servlet init parameter) and the result is returned by this servlet, thereby making
 * it appear to the applet to be located in the proxied domain.
 * <p>
 * <b>example</b><br>
 * An applet, which is downloaded and running from the domain
 * <tt>applets.example</tt> wants to download information from <tt>mapserver.example</tt>. It
 * has to sent an http request using the same java.net mechanisms like
 * <p>
 * <tt>
 *	http://mapserver.example/mapserverprogram?par1=value1&par2..
 * </tt>
 * <p>
 * It does not know, where it comes from however and must use this very servlet, 
 * running on the domain <tt>applets.example<tt>, instead, with
 * possibly an url like
 * <p>
 * <tt>
 *	http://applets.example/servlet/proxy/mapserverprogram?par1=value1&par2.. 
 * </tt>
 */


public class proxyservlet extends HttpServlet {
	
	String proxyurl;
	
	/**
	 * init
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		proxyurl = servletConfig.getInitParameter("proxyurl");
		if (proxyurl==null || proxyurl.equals("")) {
			Debug.trace(this, "proxyservlet initialised with empty proxyurl");
			throw new ServletException("proxyservlet initialised with empty proxyurl");
		}
	}
	
	public String getServletInfo() {
		return "proxyservlet: using "+proxyurl;
	}
	
	
	/**
	 * 
	 * service method: forwards the request path and query to the proxyurl
	 * and copies the answer back to the client.
	 */
	public void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {
		/* Make url from request */
		String fmurlpath = httpServletRequest.getPathInfo();
		if (fmurlpath==null) { fmurlpath="";}
		String qstring = httpServletRequest.getQueryString();
		if (qstring==null) {
			qstring="";
		} else {
			qstring="?"+qstring;
		}
		String fullurl;
		fullurl = proxyurl + fmurlpath+qstring;
		
		Debug.trace(this,"Now serving: "+fullurl);
		
		try {
		
			URL url = new URL(fullurl);
			URLConnection conn = url.openConnection();
			conn.setAllowUserInteraction(true);
			conn.setUseCaches(false);
			boolean isPost = httpServletRequest.getMethod().equals("POST");
			if (isPost) {
				conn.setDoOutput(true);
			}
			conn.connect();
			if (isPost) {
				copy(httpServletRequest.getInputStream(),conn.getOutputStream());
			}
		
			httpServletResponse.setContentType(conn.getContentType());
			Debug.trace(this,"Now serving type: "+conn.getContentType());
			httpServletResponse.setHeader("Content-Encoding", conn.getContentEncoding());
			copy(conn.getInputStream(),httpServletResponse.getOutputStream());
			
		} catch (Exception ex) {
			/* Some error handling */
			httpServletResponse.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
			httpServletResponse.setContentType("text/html");
			PrintWriter res = new PrintWriter(httpServletResponse.getOutputStream());
			res.println("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML 2.0//EN\">");
			res.println("<html><head><title>Proxy Error</title><head>");
			res.println("<body><h1>Proxy Error</h1>");
			res.println("The proxy server could not handle this request.");
			res.println("<p>");
			String reason = String.valueOf(ex).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			res.println("Reason: <b>" + reason + "</b>");
			res.println("</body><html>");
			res.close();
		}
		
	}
	
	/**
	 * Copy bytes from an InputStream to an OutputStream
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		
		int len;
		int max=1024;
		byte buffer[] = new byte[max];
		
		/* Read bytes as long as they are there */
		try {
			len = in.read(buffer,0,max);
			while (len>0) {
				Debug.trace(null,"Have read "+len+" Bytes");
				out.write(buffer, 0, len);
				len = in.read(buffer,0,max);
			}
		} finally {
			in.close();
			out.close();
		}
	}
	
	
}
