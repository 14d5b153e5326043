// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
package org.apache.jetspeed.portlet;

public interface PortletSettings {
  String getAttribute(String name);
}
