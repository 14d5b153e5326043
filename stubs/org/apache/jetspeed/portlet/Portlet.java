// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

import java.io.IOException;

public interface Portlet {
  enum Mode { VIEW, EDIT, HELP }

  void init(PortletConfig config) throws UnavailableException;

  void service(PortletRequest request, PortletResponse response) throws PortletException, IOException;
}
