// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletResponse;

public interface PortletResponse extends HttpServletResponse {
  PortletURI createURI();

  PortletURI createReturnURI();
}
