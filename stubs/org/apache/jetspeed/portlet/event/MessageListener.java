// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletException;

public interface MessageListener {
  void messageReceived(MessageEvent event) throws PortletException;
}
