// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

public class DefaultPortletMessage {
  private String message;

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
