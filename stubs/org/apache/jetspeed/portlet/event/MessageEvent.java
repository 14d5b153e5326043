// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.DefaultPortletMessage;
import org.apache.jetspeed.portlet.PortletRequest;

public class MessageEvent extends Event {
  private final DefaultPortletMessage message;

  public MessageEvent(PortletRequest request, DefaultPortletMessage message) {
    super(request);
    this.message = message;
  }

  public DefaultPortletMessage getMessage() {
    return message;
  }
}
