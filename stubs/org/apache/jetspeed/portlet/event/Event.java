// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet.event;

import org.apache.jetspeed.portlet.PortletRequest;

public class Event {
  private final PortletRequest request;

  public Event(PortletRequest request) {
    this.request = request;
  }

  public PortletRequest getRequest() {
    return request;
  }
}
