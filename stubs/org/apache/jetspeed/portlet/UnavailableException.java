// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

public class UnavailableException extends PortletException {
  public UnavailableException(Throwable cause) {
    super(cause);
  }
}
