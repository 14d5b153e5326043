// Stand-in for the WebSphere Portal host: a plain portal on embedded Tomcat that runs the
// portlets declared in web.xml. It creates them, turns a portlet URI's action into
// actionPerformed, hands a sent message to the named portlet and draws them on one page.
package portal;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.jetspeed.portlet.DefaultPortletMessage;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;
import org.apache.jetspeed.portlet.event.MessageEvent;
import org.apache.jetspeed.portlet.event.MessageListener;

public class Portal extends HttpServlet implements PortletContext {
  private final Map<String, Entry> portlets = new TreeMap<>();
  // The browser's request of the action being performed, for the messages it sends.
  private final ThreadLocal<HttpServletRequest> current = new ThreadLocal<>();

  public static void main(String[] args) throws Exception {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getServer().await();
  }

  // Starts the portal on the port (0: a free one), with the web app in src/main/webapp.
  public static Tomcat start(int port) throws Exception {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(Files.createTempDirectory("portal").toString());
    tomcat.setPort(port);
    tomcat.getConnector();
    Context context = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
    context.setParentClassLoader(Portal.class.getClassLoader());
    tomcat.start();
    return tomcat;
  }

  // Creates and starts each servlet of web.xml that is a portlet, under its servlet name.
  public void init() throws ServletException {
    try {
      for (ServletRegistration registration : getServletContext().getServletRegistrations().values()) {
        Class<?> type = Class.forName(registration.getClassName());
        if (Portlet.class.isAssignableFrom(type)) {
          Entry entry = new Entry(registration, (Portlet) type.getDeclaredConstructor().newInstance());
          entry.portlet.init(entry);
          portlets.put(entry.getServletName(), entry);
        }
      }
    } catch (Exception e) {
      throw new ServletException(e);
    }
  }

  // ?portlet=NAME with mode=MODE, return (back to View) or action=ACTION, then the page.
  protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    try {
      String name = request.getParameter("portlet");
      Entry target = name == null ? null : portlets.get(name);
      if (target != null) {
        String mode = request.getParameter("mode");
        if (mode != null)
          request.getSession().setAttribute(target.getServletName(), Portlet.Mode.valueOf(mode.toUpperCase()));
        if (request.getParameter("return") != null)
          request.getSession().setAttribute(target.getServletName(), Portlet.Mode.VIEW);
        String action = request.getParameter("action");
        if (action != null) {
          current.set(request);
          ((ActionListener) target.portlet).actionPerformed(new ActionEvent(new Request(request, target), action));
        }
      }
      response.setContentType("text/html;charset=UTF-8");
      PrintWriter out = response.getWriter();
      out.println("<html><head><title>White Page</title></head><body>");
      for (Entry entry : portlets.values()) {
        out.print("<table width=\"100%\" border=\"1\"><tr><th align=\"left\">" + entry.getServletName());
        for (String link : entry.getInitParameter("modes").split(" "))
          out.print(" <a href=\"?portlet=" + entry.getServletName() + "&mode=" + link + "\">" + link + "</a>");
        out.println("</th></tr><tr><td>");
        entry.portlet.service(new Request(request, entry), new Response(response, entry.getServletName()));
        out.println("</td></tr></table>");
      }
      out.println("</body></html>");
    } catch (PortletException e) {
      throw new ServletException(e);
    } finally {
      current.remove();
    }
  }

  public void include(String path, PortletRequest request, PortletResponse response)
      throws PortletException, IOException {
    try {
      getServletContext().getRequestDispatcher(path).include(request, response);
    } catch (ServletException e) {
      throw new PortletException(e);
    }
  }

  public void send(String portletName, DefaultPortletMessage message) throws PortletException {
    Entry entry = portlets.get(portletName);
    ((MessageListener) entry.portlet).messageReceived(new MessageEvent(new Request(current.get(), entry), message));
  }

  // A portlet of web.xml: its init parameters are its config and its settings.
  private class Entry implements PortletConfig, PortletSettings {
    private final ServletRegistration registration;
    private final Portlet portlet;
    /**
     * There is one Data object per portlet, shared by every browser and session. In WebSphere
     * Portal, a portlet's data also belongs to one user.
     */
    private final PortletData data = new Data();

    Entry(ServletRegistration registration, Portlet portlet) {
      this.registration = registration;
      this.portlet = portlet;
    }

    public String getServletName() {
      return registration.getName();
    }

    public ServletContext getServletContext() {
      return Portal.this.getServletContext();
    }

    public String getInitParameter(String name) {
      return registration.getInitParameter(name);
    }

    public Enumeration<String> getInitParameterNames() {
      return Collections.enumeration(registration.getInitParameters().keySet());
    }

    public PortletContext getContext() {
      return Portal.this;
    }

    public String getAttribute(String name) {
      return getInitParameter(name);
    }
  }

  // A portlet's data, kept while the portal runs.
  private static class Data extends ConcurrentHashMap<String, Object> implements PortletData {
    public Object getAttribute(String name) {
      return get(name);
    }

    public void setAttribute(String name, Object value) {
      put(name, value);
    }

    /**
     * Does nothing, so the data lives only in memory while the portal runs. In WebSphere Portal,
     * store writes the portlet data to the portal's persistent store.
     */
    public void store() {
    }
  }

  // The browser's request as one portlet sees it: its mode, its own session and its data.
  private static class Request extends HttpServletRequestWrapper implements PortletRequest {
    private final Entry entry;

    Request(HttpServletRequest request, Entry entry) {
      super(request);
      this.entry = entry;
    }

    public Portlet.Mode getMode() {
      Portlet.Mode mode = (Portlet.Mode) super.getSession().getAttribute(entry.getServletName());
      return mode == null ? Portlet.Mode.VIEW : mode;
    }

    // The portlet's attributes stand in the browser's session under "portlet name/".
    public PortletSession getPortletSession() {
      HttpSession session = super.getSession();
      String prefix = entry.getServletName() + "/";
      return (PortletSession) Proxy.newProxyInstance(Portal.class.getClassLoader(),
          new Class<?>[] {PortletSession.class}, (proxy, method, args) -> {
            if (method.getName().endsWith("Attribute"))
              args[0] = prefix + args[0];
            return method.invoke(session, args);
          });
    }

    public HttpSession getSession(boolean create) {
      return getPortletSession();
    }

    public HttpSession getSession() {
      return getPortletSession();
    }

    public PortletData getData() {
      return entry.data;
    }

    public PortletSettings getPortletSettings() {
      return entry;
    }
  }

  private static class Response extends HttpServletResponseWrapper implements PortletResponse {
    private final String portletName;

    Response(HttpServletResponse response, String portletName) {
      super(response);
      this.portletName = portletName;
    }

    public PortletURI createURI() {
      return new URI("?portlet=" + portletName);
    }

    public PortletURI createReturnURI() {
      return new URI("?portlet=" + portletName + "&return=1");
    }
  }

  private static class URI implements PortletURI {
    private String uri;

    URI(String uri) {
      this.uri = uri;
    }

    public void addAction(String action) {
      uri += "&action=" + action;
    }

    public String toString() {
      return uri;
    }
  }
}
