// Stand-in for the WebSphere Portal API, written from the White Page portlets' calls.
// An HttpSession, so that a view included by the portlet reads it as its session.
package org.apache.jetspeed.portlet;

import javax.servlet.http.HttpSession;

public interface PortletSession extends HttpSession {
}
