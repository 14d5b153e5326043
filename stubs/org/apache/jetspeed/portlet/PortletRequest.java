// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpServletRequest;

public interface PortletRequest extends HttpServletRequest {
  Portlet.Mode getMode();

  PortletSession getPortletSession();

  PortletData getData();

  PortletSettings getPortletSettings();
}
