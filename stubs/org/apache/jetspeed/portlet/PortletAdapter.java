// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

public abstract class PortletAdapter implements Portlet {
  private PortletConfig config;

  public void init(PortletConfig config) throws UnavailableException {
    this.config = config;
  }

  public PortletConfig getPortletConfig() {
    return config;
  }
}
