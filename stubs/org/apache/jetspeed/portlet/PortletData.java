// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

import java.io.IOException;

public interface PortletData {
  Object getAttribute(String name);

  void setAttribute(String name, Object value);

  void store() throws IOException;
}
