// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

public class PortletException extends Exception {
  public PortletException(Throwable cause) {
    super(cause);
  }
}
