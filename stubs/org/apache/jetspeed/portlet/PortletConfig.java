// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

import javax.servlet.ServletConfig;

public interface PortletConfig extends ServletConfig {
  PortletContext getContext();
}
