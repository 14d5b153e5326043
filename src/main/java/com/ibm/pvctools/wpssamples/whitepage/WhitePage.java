/*
 * Renders a search portlet that lets a user look up employees by last name, job or department and
 * passes the chosen query to another portlet. In view mode, service builds action URIs and picks a
 * JSP from the page type kept in the session. On first use it gathers connection settings from the
 * session, the stored per-user PortletData and the PortletSettings, tests the database, and loads
 * three DISTINCT lists into session beans for the page. actionPerformed records the action,
 * escapes the form inputs, sends a comma-joined message of connection settings, query and action
 * to the portlet named by an init parameter, and on save stores new settings and drops the cached
 * connection bean so the next view rebuilds it. Edit and help modes only include their JSPs.
 */
package com.ibm.pvctools.wpssamples.whitepage;

import com.ibm.db.beans.DBConnectionSpec;
import com.ibm.db.beans.DBSelect;
import com.ibm.db.beans.DBSelectMetaData;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.jetspeed.portlet.DefaultPortletMessage;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletData;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.PortletSettings;
import org.apache.jetspeed.portlet.PortletURI;
import org.apache.jetspeed.portlet.UnavailableException;
import org.apache.jetspeed.portlet.event.ActionEvent;
import org.apache.jetspeed.portlet.event.ActionListener;

public class WhitePage extends PortletAdapter implements ActionListener
{
    // Action defines
    protected static final String ACTION_BY_NAME = "byName";
    protected static final String ACTION_BY_JOB  = "byJob";
    protected static final String ACTION_BY_DEPT = "byDept";
    protected static final String ACTION_RETURN  = "return";
    protected static final String ACTION_SAVE    = "save";
    protected static final String ACTION_CANCEL  = "cancel";

    // Request param names
    protected static final String REQUEST_POSITION= "position";
    protected static final String REQUEST_NAME  = "lastName";
    protected static final String REQUEST_JOB   = "job";
    protected static final String REQUEST_DEPT  = "dept";

    // Search types
    protected static final String SEARCH_NAME = "name";
    /**
     * SEARCH_JOB shares the text of REQUEST_POSITION, but the SEARCH_ values are only ever stored
     * in the session under SearchType, never read as request parameters.
     */
    protected static final String SEARCH_JOB  = "position";
    protected static final String SEARCH_DEPT = "department";

    // URIs
    protected static final String URI_BYNAME = "byNameURI";
    protected static final String URI_BYJOB   = "byJobURI";
    protected static final String URI_BYDEPT  = "byDeptURI";
    protected static final String URI_RETURN  = "returnURI";

    protected static final String URI_SAVE    = "saveURI";
    protected static final String URI_CANCEL  = "cancelURI";

    // Page Types
    protected static final String PAGE_SEARCH        = "SEARCH";
    protected static final String PAGE_ERROR        = "ERROR";

    // Session vars
    protected static final String SESSION_PAGE_TYPE    = "PageType";
    protected static final String SESSION_ERROR_TYPE   = "errorType";
    protected static final String SESSION_ACTION_TYPE  = "ActionType";
    protected static final String SESSION_SEARCH_TYPE  = "SearchType";
    protected static final String SESSION_REQUEST_QUERY = "RequestQuery";

    /**
     * The connection bean is cached under this key only after the test query and all three list
     * queries succeed; its absence is what makes service run the whole setup again.
     */
    protected static final String SESSION_BEAN_CONNECT =
       "connectionDBbean";

    /**
     * These three keys hold executed DBSelect beans for the name, job and department lists, stored
     * by setupSearchPanel.
     */
    protected static final String SESSION_BEAN_NAMES =
      "selectNamesDBbean";

    protected static final String SESSION_BEAN_JOBS =
       "selectJobsDBbean";

    protected static final String SESSION_BEAN_DEPTS  =
       "selectDeptsDBbean";

    // JSP file names
    protected static final String JSP_HTML_ROOT = "/jsp/html/";
    /**
     * Each JSP name is appended to JSP_HTML_ROOT before inclusion, so Search.jsp becomes
     * /jsp/html/Search.jsp.
     */
    protected static final String JSP_SEARCH    = "Search.jsp";
    protected static final String JSP_HELP      = "SearchHelpView.jsp";
    protected static final String JSP_EDIT      = "DBConfig.jsp";
    protected static final String JSP_ERROR     = "Error.jsp";

    // Database parameter names.
    protected static final String DB_USERID   = "db_userid";
    /**
     * The same four keys name the edit form's request parameters and the attributes kept in the
     * session, the PortletData and the PortletSettings.
     */
    protected static final String DB_PASSWORD = "db_password";
    protected static final String DB_DRIVER   = "db_driver";
    protected static final String DB_URL = "db_url";

    // Error types
    protected static final String ERROR_SQLERROR = "sqlerror";
    /**
     * Each error type is written to the session under errorType at the point where the error JSP
     * is chosen.
     */
    protected static final String ERROR_CANNOT_SAVE = "cannotSave";
    protected static final String ERROR_NOTREADY = "notready";

    /**
     * Name of the portlet that receives search messages, read once from the init parameter
     * SearchResultsPortlet.
     */
    private String resultsPortlet;

    /**
     * The config is cast to ServletConfig to read the init parameter, so a config object that is
     * not a ServletConfig would raise a ClassCastException here.
     */
    public void init(PortletConfig config) throws UnavailableException {
      super.init(config);
      resultsPortlet =
         ((javax.servlet.ServletConfig)config).getInitParameter("SearchResultsPortlet");
    }

    public void service(PortletRequest request, PortletResponse response)
      throws PortletException, IOException {

      if(request.getMode() == Portlet.Mode.VIEW) {
        PortletContext context = getPortletConfig().getContext();
        PortletSession session = request.getPortletSession();
        PrintWriter out = response.getWriter();

        // The four action URIs are placed on the request so the included JSP can build its links
        // and forms from them.
        request.setAttribute(URI_BYNAME, createActionURI(response, ACTION_BY_NAME));
        request.setAttribute(URI_BYJOB,  createActionURI(response, ACTION_BY_JOB));
        request.setAttribute(URI_BYDEPT, createActionURI(response, ACTION_BY_DEPT));
        request.setAttribute(URI_RETURN, createActionURI(response, ACTION_RETURN));

        // Without a portlet session no page type or connection bean can be kept, so only a plain
        // message is written.
        if(session!=null) {
          String jspFileName = "";

          String pageType = (String)session.getAttribute(SESSION_PAGE_TYPE);

          // A missing or empty page type defaults to the search page.
          if(pageType == null || pageType.length() == 0) {
            jspFileName = JSP_SEARCH;
          } else {
            if ( pageType.equals(PAGE_SEARCH) )
               jspFileName = JSP_SEARCH;

            // During error procesing set back to Search when done.
            if ( pageType.equals(PAGE_ERROR) ) {
               jspFileName = JSP_ERROR;
               // The error page is shown once: resetting the page type here makes the next render
               // return to search.
               session.setAttribute(SESSION_PAGE_TYPE, PAGE_SEARCH);
            }
          }

          DBConnectionSpec connectDBbean = null;

          // When a bean is already cached, the setup below is skipped and the page chosen from the
          // page type stands.
          connectDBbean = (DBConnectionSpec)session.getAttribute(SESSION_BEAN_CONNECT);

          // If connection bean doesn't exist yet try to create once.
          if ( connectDBbean == null ) {
              // A null bean means at least one of the four connection settings is missing, which
              // is reported as notready.
              connectDBbean = createConnectionDBbean(request);
              if(connectDBbean == null) {
                 jspFileName = JSP_ERROR;
                 session.setAttribute(SESSION_ERROR_TYPE, ERROR_NOTREADY);
              } else {
                 // Test DB connection
                 jspFileName = testDBbean(connectDBbean, session);

                 // testDBbean returns null when the test query worked and the error JSP name when
                 // it failed.
                 if ( jspFileName == null ) {
                    // Database ok - setup search panel
                    jspFileName = setupSearchPanel(connectDBbean, session);

                    // A null result means all three lists loaded; only then is the bean cached, so
                    // any failure makes the next view retry from scratch.
                    if ( jspFileName == null ) {
                      jspFileName = JSP_SEARCH;
                      // Save it to the session once the search panel is ready.
                      session.setAttribute(SESSION_BEAN_CONNECT, connectDBbean);
                    }
                 }
              }
          }

          // All branches above leave a bare file name, which gets the common directory prefix
          // here.
          jspFileName = new StringBuffer(JSP_HTML_ROOT)
                        .append(jspFileName).toString();

          context.include(jspFileName, request, response);

        } else 
           out.println("<b>NO PORTLET SESSION YET</b>");

      }  // End if Mode = View

      else if(request.getMode() == Portlet.Mode.EDIT) {
        PortletContext context = getPortletConfig().getContext();

        // The save URI is a return URI carrying the save action, while the cancel URI built next
        // carries no action.
        PortletURI uri = response.createReturnURI();
        uri.addAction(ACTION_SAVE);
        String saveURI = uri.toString();

        uri = response.createReturnURI();
        String cancelURI = uri.toString();
        request.setAttribute(URI_SAVE, saveURI);
        request.setAttribute(URI_CANCEL, cancelURI);

        String jspFileName = new StringBuffer(JSP_HTML_ROOT)
                             .append(JSP_EDIT).toString();

        context.include(jspFileName, request, response);

      }  // End if in Edit mode...

      else if(request.getMode() == Portlet.Mode.HELP) {
        PortletContext context = getPortletConfig().getContext();

        String jspFileName = new StringBuffer(JSP_HTML_ROOT)
                             .append(JSP_HELP).toString();

        context.include(jspFileName, request, response);

      } // End if in Help mode....


    } // End service()

    // Action handler
    public void actionPerformed(ActionEvent event) throws PortletException {

      // The session, context and PortletData fetched here are shared by all the branches below.
      PortletRequest request = event.getRequest();

      PortletSession session = request.getPortletSession();
      PortletContext context = getPortletConfig().getContext();
      PortletData pData = request.getData();

      String action = event.getActionString();

      // A null action string falls through to the else branch and only resets the page type to
      // search.
      if ( action != null ) {
        // escapeChar turns a missing parameter into an empty string and replaces <, > and & with
        // entities, so the stored queries are never null.
        String requestName = escapeChar(request.getParameter(REQUEST_NAME));
        String requestJob = escapeChar(request.getParameter(REQUEST_JOB));
        String requestDept = escapeChar(request.getParameter(REQUEST_DEPT));

        session.setAttribute(SESSION_ACTION_TYPE, action);

        // The message starts with the four connection values from the session; StringBuffer
        // appends an absent one as the text null. With values u, p, d, x and a name query Smith it
        // ends up as u,p,d,x,Smith,byName.
        String message = new StringBuffer()
                             .append( session.getAttribute(DB_USERID) )
                             .append( "," )
                             .append( session.getAttribute(DB_PASSWORD) )
                             .append( "," )
                             .append( session.getAttribute(DB_DRIVER) )
                             .append( "," )
                             .append( session.getAttribute(DB_URL) )
                             .toString();

        DefaultPortletMessage evMsg = new DefaultPortletMessage();

        // The action strings differ, so at most one of these independent if blocks matches on a
        // given event.
        if ( action.equals(ACTION_BY_NAME) ) {
          session.setAttribute(SESSION_REQUEST_QUERY, requestName);
          session.setAttribute(SESSION_SEARCH_TYPE, SEARCH_NAME);

          message = new StringBuffer(message)
                        .append(",").append(requestName)
                        .toString();

          message = new StringBuffer(message)
                        .append(",").append(ACTION_BY_NAME)
                        .toString();

          evMsg.setMessage(message);
          // Each search branch sends its message to the results portlet and leaves the page type
          // untouched.
          context.send(resultsPortlet, evMsg);
        }

        if ( action.equals(ACTION_BY_JOB) ) {
          session.setAttribute(SESSION_REQUEST_QUERY, requestJob);
          session.setAttribute(SESSION_SEARCH_TYPE, SEARCH_JOB);

          message = new StringBuffer(message)
                        .append(",").append(requestJob)
                        .toString();

          message = new StringBuffer(message)
                        .append(",").append(ACTION_BY_JOB)
                        .toString();

          evMsg.setMessage(message);
          context.send(resultsPortlet, evMsg);
        }

        if ( action.equals(ACTION_BY_DEPT) ) {
          session.setAttribute(SESSION_REQUEST_QUERY, requestDept);
          session.setAttribute(SESSION_SEARCH_TYPE, SEARCH_DEPT);

          message = new StringBuffer(message)
                        .append(",").append(requestDept)
                        .toString();

          message = new StringBuffer(message)
                        .append(",").append(ACTION_BY_DEPT)
                        .toString();

          evMsg.setMessage(message);
          context.send(resultsPortlet, evMsg);
        }

        // Return only resets the page type so the next view shows the search page.
        if ( action.equals(ACTION_RETURN) ) {
          session.setAttribute(SESSION_PAGE_TYPE, PAGE_SEARCH);
        }

        if ( action.equals(ACTION_SAVE) ) {
          try {
            String db_userid = request.getParameter(DB_USERID);
            String db_password = request.getParameter(DB_PASSWORD);
            String db_driver = request.getParameter(DB_DRIVER);
            String db_url = request.getParameter(DB_URL);

            // Save database info to the PortletData
            pData.setAttribute(DB_USERID, db_userid);
            pData.setAttribute(DB_PASSWORD, db_password);
            pData.setAttribute(DB_DRIVER, db_driver);
            pData.setAttribute(DB_URL, db_url);

            // If store throws, the session updates below are skipped, the old connection bean
            // stays cached, and the next view shows the cannotSave error.
            pData.store();

            // Update values in the session
            session.setAttribute(DB_USERID, db_userid);
            // Session values are consulted first by createConnectionDBbean, so they must be
            // replaced too or the old settings would win over the new PortletData.
            session.setAttribute(DB_PASSWORD, db_password);
            session.setAttribute(DB_DRIVER, db_driver);
            session.setAttribute(DB_URL, db_url);

            // Clear out DB connection bean in case it exists
            session.removeAttribute(SESSION_BEAN_CONNECT);
          } catch ( java.io.IOException e ) {
            session.setAttribute(SESSION_ERROR_TYPE, ERROR_CANNOT_SAVE);
            session.setAttribute(SESSION_PAGE_TYPE, PAGE_ERROR);
          }
        }

      } else {
        session.setAttribute(SESSION_PAGE_TYPE, PAGE_SEARCH);
      }

    } // End of actionPerformed()

    /**
     * Builds a URI back to this portlet with the given action attached, as a string for use in the
     * JSP.
     */
    private String createActionURI(PortletResponse response, String action) {
      PortletURI uri = response.createURI();
      uri.addAction(action);

      return uri.toString();
    }

    /**
     * For each setting the lookup order is session, then PortletData, then PortletSettings; an
     * empty string counts as missing and falls through to the next source.
     */
    private DBConnectionSpec createConnectionDBbean(PortletRequest request) {

       PortletSession session = request.getPortletSession();
       PortletData pData = request.getData();
       PortletSettings pSettings = request.getPortletSettings();

       DBConnectionSpec connectDBbean = null;

       String db_userid = null;
       String db_password = null;
       String db_driver = null;
       String db_url = null;

       // If database info doesn't exist in PortletSession, look
       // in PortletData and if not there there look in
       // PortletSettings

       db_userid = (String)session.getAttribute(DB_USERID);
       if ( db_userid == null || db_userid.length() == 0 ) {
         db_userid = (String)pData.getAttribute(DB_USERID);
         if ( db_userid == null || db_userid.length() == 0 ) {
           db_userid = pSettings.getAttribute(DB_USERID);
           // The literal text null in the settings is treated as absent for the user id and
           // password only; driver and URL are taken as they are.
           if ( db_userid != null && db_userid.equals("null") )
             db_userid = null;
         }
       }

       db_password = (String)session.getAttribute(DB_PASSWORD);
       if ( db_password == null || db_password.length() == 0 ) {
         db_password = (String)pData.getAttribute(DB_PASSWORD);
         if ( db_password == null || db_password.length() == 0 ) {
           db_password = pSettings.getAttribute(DB_PASSWORD);
           if ( db_password != null && db_password.equals("null") )
             db_password = null;
         }
       }

       db_driver = (String)session.getAttribute(DB_DRIVER);
       if ( db_driver == null || db_driver.length() == 0 ) {
         db_driver = (String)pData.getAttribute(DB_DRIVER);
         if ( db_driver == null || db_driver.length() == 0 ) {
           db_driver = pSettings.getAttribute(DB_DRIVER);
         }
       }

       db_url = (String)session.getAttribute(DB_URL);
       if ( db_url == null || db_url.length() == 0 ) {
         db_url = (String)pData.getAttribute(DB_URL);
         if ( db_url == null || db_url.length() == 0 ) {
           db_url = pSettings.getAttribute(DB_URL);
         }
       }

      // Copy info into PortletSession
      session.setAttribute(DB_USERID, db_userid);
      // Copying the values back, nulls included, lets later lookups stop at the session and gives
      // actionPerformed the values for its message.
      session.setAttribute(DB_PASSWORD, db_password);
      session.setAttribute(DB_DRIVER, db_driver);
      session.setAttribute(DB_URL, db_url);

      // See if any of the database info is missing
      if ( db_userid != null && db_userid.length() != 0 &&
           db_password != null && db_password.length() != 0 &&
           db_driver != null && db_driver.length() != 0 &&
           db_url != null && db_url.length() != 0 ) {
        // All database connect info is provided - create connect bean

        connectDBbean = new DBConnectionSpec();
        // The bean is built only when all four values are non-null and non-empty; otherwise null
        // is returned.
        connectDBbean.setUsername(db_userid);
        connectDBbean.setPassword(db_password);
        connectDBbean.setDriverName(db_driver);
        connectDBbean.setUrl(db_url);
      } else {
        connectDBbean = null;
      }

      return connectDBbean;
    }

    /**
     * Returns null on success or the error JSP name, recording sqlerror in the session; only
     * SQLException is caught.
     */
    private String testDBbean(DBConnectionSpec connectDBbean, PortletSession session) {
      String retFile = null;
      
      try {
          // Try a simple query to see if DB connection works.
          DBSelect dbTest = new DBSelect();
          // SQL_TEST serves only as a connectivity check; no rows are read from it.
          dbTest.setConnectionSpec(connectDBbean);
          dbTest.setCommand(SQL_TEST);
          dbTest.execute();
          dbTest.close(2);

      } catch ( java.sql.SQLException e ) {
         retFile = JSP_ERROR;
         session.setAttribute(SESSION_ERROR_TYPE, ERROR_SQLERROR);
      }

      return retFile;
    }

    /**
     * All three queries run even if an earlier one fails; each success is stored in the session,
     * and any failure makes the result the error JSP.
     */
    private String setupSearchPanel(DBConnectionSpec connectDBbean, PortletSession session) {
      String retFile = null;
      DBSelect selectDBbean = null;

      selectDBbean = readDatabase(connectDBbean, SQL_byName, PARAM_BYNAME_NAME);

      if ( selectDBbean != null )
         session.setAttribute(SESSION_BEAN_NAMES, selectDBbean);
      else {
         retFile = JSP_ERROR;
         session.setAttribute(SESSION_ERROR_TYPE, ERROR_SQLERROR);
      }

      selectDBbean = readDatabase(connectDBbean, SQL_byJob, PARAM_BYJOB_NAME);

      if ( selectDBbean != null )
         session.setAttribute(SESSION_BEAN_JOBS, selectDBbean);
      else {
         retFile = JSP_ERROR;
         session.setAttribute(SESSION_ERROR_TYPE, ERROR_SQLERROR);
      }

      selectDBbean = readDatabase(connectDBbean, SQL_byDept, PARAM_BYDEPT_NAME);

      if ( selectDBbean != null )
         session.setAttribute(SESSION_BEAN_DEPTS, selectDBbean);
      else {
         retFile = JSP_ERROR;
         session.setAttribute(SESSION_ERROR_TYPE, ERROR_SQLERROR);
      }
      return retFile;
    }

    /**
     * Relabels column 1 to paramName before executing, so for the department query DEPTNAME is
     * exposed as DEPARTMENT. Returns null on SQLException, discarding the partly set-up bean.
     */
    private DBSelect readDatabase(DBConnectionSpec connectDBbean, String SQLstring, String paramName) {
      DBSelect selectDBbean = null;

      try {
         selectDBbean = new DBSelect();
         selectDBbean.setConnectionSpec(connectDBbean);
         selectDBbean.setCommand(SQLstring);

         DBSelectMetaData dbmd = selectDBbean.getMetaData();

         dbmd.setColumnLabel(1, paramName);

         selectDBbean.execute();

      } catch ( java.sql.SQLException e ) {
         selectDBbean = null;
      }

      return selectDBbean;
    }

    /**
     * Works in two passes: the first computes the exact escaped length, the second fills an array
     * of that size. For a<b&c the length is 5 + 3 + 4 = 12, giving a&lt;b&amp;c.
     */
    public String escapeChar(String str){
      if ( str == null )
        str = "";

      char[] source = str.toCharArray();

      // size of the escaped result
      int resultSize = source.length;

      for(int i = 0 ; i < source.length ; i++){
         switch(source[i]) {
             case '<':
                // One character becomes the four of &lt; or &gt;, so three are added; & becomes
                // the five of &amp;, so four are added.
                resultSize +=3;
                break;
             case '>':
                resultSize +=3;
                break;
             case '&':
                resultSize +=4;
                break;
         }
      }

      // Because the size matches the second pass exactly, j ends at resultSize and the new String
      // has no unused trailing characters.
      char[] result = new char[resultSize];

      int j = 0;
      for(int i = 0 ; i < source.length ; i++) {
         switch(source[i]) {
            case '<':
                result[j++] = '&';
                result[j++] = 'l';
                result[j++] = 't';
                result[j++] = ';';
                break;
            case '>':
                result[j++] = '&';
                result[j++] = 'g';
                result[j++] = 't';
                result[j++] = ';';
                break;
            case '&':
                result[j++] = '&';
                result[j++] = 'a';
                result[j++] = 'm';
                result[j++] = 'p';
                result[j++] = ';';
                break;
            default:
                result[j++] = source[i];
                break;
         }

      }

      // Characters other than <, > and & are copied unchanged, so input without them comes back
      // with the same content.
      return new String(result);
    }

    /**
     * These queries are instance fields set at construction, read by testDBbean and
     * setupSearchPanel; the list queries use DISTINCT and ORDER BY so each pick list is sorted
     * without repeats.
     */
    protected String SQL_TEST =
          "SELECT * FROM EMPLOYEE";
    /*
     These are SQL commands to perform various queries.
    */

    // Get all the distinct names.
    protected String SQL_byName =
          new StringBuffer("SELECT DISTINCT EMPLOYEE.LASTNAME ")
          .append("FROM EMPLOYEE ORDER BY EMPLOYEE.LASTNAME")
          .toString();

    // Get all the different jobs.
    protected String SQL_byJob =
          new StringBuffer("SELECT DISTINCT EMPLOYEE.JOB ")
          .append("FROM EMPLOYEE ORDER BY EMPLOYEE.JOB")
          .toString();

    // Get all departments.
    protected String SQL_byDept =
          new StringBuffer("SELECT DISTINCT DEPARTMENT.DEPTNAME ")
          .append("FROM DEPARTMENT, EMPLOYEE ")
          .append("WHERE ( ( EMPLOYEE.WORKDEPT = DEPARTMENT.DEPTNO ) ) ")
          .append("ORDER BY DEPARTMENT.DEPTNAME")
          .toString();

    /**
     * Column labels applied by readDatabase to the first column of each list query.
     */
    protected static final String PARAM_BYNAME_NAME = "LASTNAME";
    protected static final String PARAM_BYJOB_NAME = "JOB";
    protected static final String PARAM_BYDEPT_NAME = "DEPARTMENT";
}
