package DE.zenlara.followme.useraccess.device.httpdevice;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpEntryPointForOrclServlet
extends HttpServlet {

  public HttpEntryPointForOrcl entryPoint=null;

/* Service interface for Servlet container */

/**
 * Initialise the servlet
 */
  @Override
  public void init(ServletConfig config)
  throws ServletException {
    super.init (config);
    entryPoint = (HttpEntryPointForOrcl)HttpEntryPoint.myself;
    entryPoint.init (config);
  }

  /**
   * Get servlet information
   */
  @Override
  public String getServletInfo() {
    return entryPoint.getServletInfo ();
  }

  /**
   * Service HTTP requests.
   * Note: we override service(), not doGet(), so that we can respond to
   * POST, HEAD, etc.
   */
  @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException {
    entryPoint.service (request, response);
  }
}
