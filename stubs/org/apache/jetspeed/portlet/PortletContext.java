// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

import java.io.IOException;

public interface PortletContext {
  void include(String path, PortletRequest request, PortletResponse response) throws PortletException, IOException;

  void send(String portletName, DefaultPortletMessage message) throws PortletException;
}
