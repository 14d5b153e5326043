// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletRequest;

public class ActionEvent extends Event {
  private final String action;

  public ActionEvent(PortletRequest request, String action) {
    super(request);
    this.action = action;
  }

  public String getActionString() {
    return action;
  }
}
