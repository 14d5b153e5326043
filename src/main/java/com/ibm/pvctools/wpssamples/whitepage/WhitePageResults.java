package com.ibm.pvctools.wpssamples.whitepage;

import com.ibm.db.beans.DBConnectionSpec;
import com.ibm.db.beans.DBParameterMetaData;
import com.ibm.db.beans.DBSelect;
import com.ibm.db.beans.DBSelectMetaData;
import com.ibm.db.beans.DBStatement;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

import org.apache.jetspeed.portlet.DefaultPortletMessage;
import org.apache.jetspeed.portlet.Portlet;
import org.apache.jetspeed.portlet.PortletAdapter;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletException;
import org.apache.jetspeed.portlet.PortletRequest;
import org.apache.jetspeed.portlet.PortletResponse;
import org.apache.jetspeed.portlet.PortletSession;
import org.apache.jetspeed.portlet.UnavailableException;
import org.apache.jetspeed.portlet.event.Event;
import org.apache.jetspeed.portlet.event.MessageEvent;
import org.apache.jetspeed.portlet.event.MessageListener;

/**
 * This portlet is part of the white page inquiry. 
 * The portlet receives inquiry selections from other portlets
 * through messages that lead to a by Name, by Job or by Department
 * inquiry on the EMPLOYEE and DEPARTMENT tables.
 * The inquiry results are then presented on a tabular JSP.
 * 
 * @see DBConnectionSpec
 * @see DBStatement
 * @see DBSelect
 */
public class WhitePageResults extends PortletAdapter implements MessageListener
{
  //------------------------------------------------------------------
  // Constants...
  //------------------------------------------------------------------
  // The following action types are received in portlet messages
  // and stored in the ActionType session information.
  protected static final String ACTION_BY_NAME =  "byName";
  protected static final String ACTION_BY_JOB =   "byJob";
  protected static final String ACTION_BY_DEPT =  "byDept";

  // The following page types are set in the PageType session
  // information. Page types are derived from the received action type.
  protected static final String PAGE_BLANK =      "BLANK";
  protected static final String PAGE_BY_NAME =    "BY_NAME";
  protected static final String PAGE_BY_JOB =     "BY_JOB";
  protected static final String PAGE_BY_DEPT =    "BY_DEPT";
  protected static final String PAGE_ERROR =      "ERROR";
  
  // The following session keys describe values that are stored 
  // in the Portlet Request session.
  protected static final String SESSION_PAGE_TYPE =   "PageType";
  protected static final String SESSION_ERROR_TYPE =  "errorType";
  protected static final String SESSION_ACTION_TYPE = "ActionType";
  protected static final String SESSION_REQUEST_QUERY = "requestQuery";
  
  // The following session keys describe the database beans that are
  // stored in the Portlet Request session.
  protected static final String SESSION_BEAN_CONNECT = "connectionDBbean";
  protected static final String SESSION_BEAN_RESULT =  "resultDBbean";
  
  // These constants deal with the application JSP files.
  // Also note that the JSP_HTML_ROOT is a good way to plan for the 
  // flexibility of changing the root location of the JSPs in the event 
  // that it is moved.
  protected static final String JSP_HTML_ROOT = "/jsp/html/";
  protected static final String JSP_BY_NAME   = "ByNameResults.jsp";
  protected static final String JSP_BY_JOB    = "ByJobResults.jsp";
  protected static final String JSP_BY_DEPT   = "ByDeptResults.jsp";
  protected static final String JSP_BLANK     = "Blank.jsp";
  protected static final String JSP_HELP     = "SearchResultsHelpView.jsp";
  protected static final String JSP_ERROR     = "Error.jsp";
  
  // The following static database request keys are used in this application 
  // portlet session.
  protected static final String DB_USERID   = "db_userid";      // Database user id
  protected static final String DB_PASSWORD = "db_password";    // Database password
  protected static final String DB_DRIVER   = "db_driver";      // Database driver source
  protected static final String DB_URL      = "db_url";         // Database URL
  
  // Error types used on the Error JSP.
  protected static final String ERROR_SQLERROR  =   "sqlerror";
  protected static final String ERROR_NOTREADY  =   "notready";
  
  public void init(PortletConfig config) throws UnavailableException 
  {
    super.init(config);
  }
  
  /**
   * Renders the results page in view mode and the help page in help mode.
   */
  public void service (PortletRequest request, PortletResponse response)
   throws PortletException, IOException
  {
    // Only view and help modes are handled.
    // In view mode, the action type stored in the session selects the
    // page type, the database connection bean is created on demand and
    // the result JSP for the page type is included.
    // Without a session a short notice is written instead.
    if (request.getMode() == Portlet.Mode.VIEW)
    {
      PortletContext context = getPortletConfig().getContext();
      PortletSession  session = request.getPortletSession();
      // The writer is only used for the notice shown when there is no session; in every other case
      // the output comes from the included JSP.
      PrintWriter     writer = response.getWriter();
      if (session != null)
      {
        // Then derive the desired action type from the session
        // and the JSP filename will end up being direct dependent upon 
        // page type, error types, etc. 
        String filename = "";
        String desiredAction = (String)session.getAttribute(SESSION_ACTION_TYPE);
        // The action stays in the session after a message, so every view render maps it to a page
        // type again and reruns the query. This also replaces a stored error page type with the
        // result page type.
        if (desiredAction != null)
        {
          // An unknown action matches none of these and keeps whatever page type is already
          // stored.
          if (desiredAction.equals(ACTION_BY_NAME))
            session.setAttribute(SESSION_PAGE_TYPE, PAGE_BY_NAME);
          if (desiredAction.equals(ACTION_BY_JOB))
            session.setAttribute(SESSION_PAGE_TYPE, PAGE_BY_JOB);
          if (desiredAction.equals(ACTION_BY_DEPT))
            session.setAttribute(SESSION_PAGE_TYPE, PAGE_BY_DEPT);
        }
        
        // Create new connection DBbean and set it into the session if there is
        // none yet and an action was requested
        DBConnectionSpec connDBbean = (DBConnectionSpec)session.getAttribute(SESSION_BEAN_CONNECT);
        // The bean is only built when none is stored. messageReceived removes it, so the next
        // render picks up the newly received connection values.
        if ((connDBbean == null) && (desiredAction != null))
        {
          // If a valid connection object was created (it got all values),
          // then set it into the session. If we did not get all values, then 
          // goto an error page.
          connDBbean = createConnectionDBbean(request);
          // The bean is null when any of the four connection values is missing or empty.
          if (connDBbean == null)
          {
            filename = JSP_ERROR;
            session.setAttribute(SESSION_ERROR_TYPE, ERROR_NOTREADY);
            session.setAttribute(SESSION_PAGE_TYPE, PAGE_ERROR);
          }
          else
            session.setAttribute(SESSION_BEAN_CONNECT, connDBbean);
        }
        
        // Based on the current page type, retrieve the desired JSP and
        // then process the optional database request as required.
        String pageType = (String)session.getAttribute(SESSION_PAGE_TYPE);
        // With no page type yet, for example before any message, the blank page is shown.
        if ((pageType == null) || (pageType.length() == 0))
          filename = JSP_BLANK;
        else
        {
          // If a blank page type just go to blank page
          if (pageType.equals(PAGE_BLANK))
            filename = JSP_BLANK;

          // Result pages read the database before being included.
          if (pageType.equals(PAGE_BY_NAME))
          {
            filename = JSP_BY_NAME;
            readDatabase(request, ACTION_BY_NAME);
          }
          if (pageType.equals(PAGE_BY_JOB))
          {
            filename = JSP_BY_JOB;
            readDatabase(request, ACTION_BY_JOB);
          }
          if (pageType.equals(PAGE_BY_DEPT))
          {
            filename = JSP_BY_DEPT;
            readDatabase(request, ACTION_BY_DEPT);
          }          

          // A connection or database error goes to the error page.
          if (PAGE_ERROR.equals(session.getAttribute(SESSION_PAGE_TYPE)))
            filename = JSP_ERROR;
        }
        
        // Now that we know the JSP name, we can construct the
        // full name with path and have the portlet context include it.
        if (filename != null)
        {
          filename = new StringBuffer(JSP_HTML_ROOT)
                                        .append(filename).toString();
          context.include(filename, request, response);
        }
      }
      else
        writer.println("<b>NO PORTLET SESSION YET</b>");
    }
    else if (request.getMode() == Portlet.Mode.HELP)
    {
      PortletContext context = getPortletConfig().getContext();
      // Help mode needs no session and no database access.
      String filename = JSP_HTML_ROOT + JSP_HELP;
      context.include(filename, request, response);
    }    
  }

  
  /**
   * Messages sent through the event by other portlets will
   * be retrieved here. The message is a comma separated list of
   * user id, password, driver, URL, query value and action type.
   */
  public void messageReceived(MessageEvent event) throws PortletException
  {
    // Only DefaultPortletMessage is accepted; any other message type fails this cast with
    // ClassCastException.
    DefaultPortletMessage theMessage = (DefaultPortletMessage)event.getMessage();
    
    PortletRequest request = event.getRequest();
    PortletSession session = request.getPortletSession();
    String theString = theMessage.getMessage();
    // StringTokenizer skips empty fields between commas, so an empty value shifts every later
    // field down by one, and a value that contains a comma splits in two. With fewer than six
    // tokens, nextToken throws NoSuchElementException after the earlier values have already been
    // stored.
    StringTokenizer msgTokens = new StringTokenizer(theString, ",");
    
    session.setAttribute(DB_USERID, msgTokens.nextToken());
    session.setAttribute(DB_PASSWORD, msgTokens.nextToken());
    session.setAttribute(DB_DRIVER, msgTokens.nextToken());
    session.setAttribute(DB_URL, msgTokens.nextToken());
    session.setAttribute(SESSION_REQUEST_QUERY, msgTokens.nextToken());
    // The action type must be the sixth token and one of byName, byJob or byDept, or service
    // leaves the page type unchanged.
    session.setAttribute(SESSION_ACTION_TYPE, msgTokens.nextToken());
    // The connection bean is made anew from the settings just received.
    session.removeAttribute(SESSION_BEAN_CONNECT);
  }


  //------------------------------------------------------------------------
  // P R I V A T E   M E T H O D S
  //------------------------------------------------------------------------
  /**
   * Creates a new DBConnectionSpec DBbean based on session data values.
   * If we do not have all necessary information to initialize the connection,
   * then we will simply return a null bean. Null values would occur if the
   * specified values were not set or were empty.
   * 
   * @return DBConnectionSpec - a DBconnection JavaBean.
   * @param request - PortletRequest object with properly initialized session.
   */
  private DBConnectionSpec createConnectionDBbean (PortletRequest request)
  {
    PortletSession session = request.getPortletSession();
    DBConnectionSpec newBean = null;
    
    String userid = (String)session.getAttribute(DB_USERID);
    String password = (String)session.getAttribute(DB_PASSWORD);
    String driver = (String)session.getAttribute(DB_DRIVER);
    String url = (String)session.getAttribute(DB_URL);
    
    // All four values must be non-null and non-empty. A single empty one yields no bean, and
    // service then shows the notready error page.
    if (((userid != null   ) && (userid.length()   != 0)) &&
        ((password != null) && (password.length() != 0)) &&
        ((driver != null  ) && (driver.length()   != 0)) &&
        ((url != null     ) && (url.length()      != 0)))
    {
      newBean = new DBConnectionSpec();
      newBean.setUsername(userid);
      newBean.setPassword(password);
      newBean.setDriverName(driver);
      newBean.setUrl(url);
    }
    else
      newBean = null;
      
    return newBean;
  }

  
  /**
   * Will read the database based on the requested query value. The intent is to 
   * read the database and prepare for access on the results
   * in the desired JSP.
   * 
   * @param action - Action type => defines which query to run.
   */
  private void readDatabase (PortletRequest request, String action)
  {
    PortletSession  session = request.getPortletSession();
    try 
    {
      // Setup the database
      DBConnectionSpec connectionBean = (DBConnectionSpec)session.getAttribute(SESSION_BEAN_CONNECT);
      // A new select bean is built on each call, so each render runs the query afresh against the
      // stored connection spec.
      DBSelect selectBean = new DBSelect();
      selectBean.setConnectionSpec(connectionBean);
      
      // Read the database
      DBSelectMetaData resultMetaData = null;
      String searchColumn = "";
      String searchValue = "";
      if (action.equals(ACTION_BY_NAME))
      {
        selectBean.setCommand(SQL_byName);
        searchColumn = PARAM_LASTNAME_NAME;
        searchValue = (String)session.getAttribute(SESSION_REQUEST_QUERY);
      }
      if (action.equals(ACTION_BY_JOB))
      {
        selectBean.setCommand(SQL_byJob);
        searchColumn = PARAM_JOB_NAME;
        searchValue = (String)session.getAttribute(SESSION_REQUEST_QUERY);
      }
      if (action.equals(ACTION_BY_DEPT))
      {
        selectBean.setCommand(SQL_byDept);
        searchColumn = PARAM_DEPTNAME_NAME;
        searchValue = (String)session.getAttribute(SESSION_REQUEST_QUERY);
      }
      
      // Label the result columns.
      resultMetaData = selectBean.getMetaData();
      // Label positions follow the select list, which is the same in all three queries. Reordering
      // the columns of any query means changing these positions too.
      resultMetaData.setColumnLabel(1, PARAM_FIRSTNAME_NAME);
      resultMetaData.setColumnLabel(2, PARAM_LASTNAME_NAME);
      resultMetaData.setColumnLabel(3, PARAM_PHONENO_NAME);
      resultMetaData.setColumnLabel(4, PARAM_DEPTNAME_NAME);
      resultMetaData.setColumnLabel(5, PARAM_JOB_NAME);
      resultMetaData.setColumnLabel(6, PARAM_HIREDATE_NAME);
      resultMetaData.setColumnLabel(7, PARAM_SALARY_NAME);
      
      // Setup the parameter metadata so that we can do a dynamic query
      // with parameter.
      DBParameterMetaData paramMetaData = selectBean.getParameterMetaData();
      // The parameter is registered under the search column name, and setParameter below sets the
      // value by that same name. The two must match.
      paramMetaData.setParameter(1, searchColumn, 
                                 ParameterMetaData.parameterModeIn, 
                                 Types.VARCHAR, 
                                 String.class);
      
      // Set the parameter and execute the bean. This will perform the
      // actual request and read the information.
      selectBean.setParameter(searchColumn, searchValue);
      selectBean.execute();
      
      // Store bean into session being careful to only do so
      // once the bean has had a chance to execute.
      session.setAttribute(SESSION_BEAN_RESULT, selectBean);
    }
    catch (SQLException sqlexception)
    {
      // service sees PAGE_ERROR after this call and switches the include to the error JSP with the
      // sqlerror type.
      session.setAttribute(SESSION_ERROR_TYPE, ERROR_SQLERROR);
      session.setAttribute(SESSION_PAGE_TYPE, PAGE_ERROR);
    }
  }
  
  //------------------------------------------------------------------------
  //   SQL Database Access Methods and Columns
  //------------------------------------------------------------------------ 
  // One query per search type; the single parameter is the requested
  // query value.
  protected String SQL_byName = "SELECT EMPLOYEE.FIRSTNME, EMPLOYEE.LASTNAME, EMPLOYEE.PHONENO, DEPARTMENT.DEPTNAME, EMPLOYEE.JOB, EMPLOYEE.HIREDATE, EMPLOYEE.SALARY FROM DEPARTMENT, EMPLOYEE WHERE ( ( EMPLOYEE.WORKDEPT = DEPARTMENT.DEPTNO ) AND ( ( EMPLOYEE.LASTNAME = ? ) ) ) ORDER BY EMPLOYEE.LASTNAME, EMPLOYEE.FIRSTNME";
  protected String SQL_byJob = "SELECT EMPLOYEE.FIRSTNME, EMPLOYEE.LASTNAME, EMPLOYEE.PHONENO, DEPARTMENT.DEPTNAME, EMPLOYEE.JOB, EMPLOYEE.HIREDATE, EMPLOYEE.SALARY FROM DEPARTMENT, EMPLOYEE WHERE ( ( EMPLOYEE.WORKDEPT = DEPARTMENT.DEPTNO ) AND ( ( EMPLOYEE.JOB = ? ) ) ) ORDER BY EMPLOYEE.LASTNAME, EMPLOYEE.FIRSTNME";
  protected String SQL_byDept = "SELECT EMPLOYEE.FIRSTNME, EMPLOYEE.LASTNAME, EMPLOYEE.PHONENO, DEPARTMENT.DEPTNAME, EMPLOYEE.JOB, EMPLOYEE.HIREDATE, EMPLOYEE.SALARY FROM DEPARTMENT, EMPLOYEE WHERE ( ( EMPLOYEE.WORKDEPT = DEPARTMENT.DEPTNO ) AND ( ( DEPARTMENT.DEPTNAME = ? ) ) ) ORDER BY EMPLOYEE.LASTNAME, EMPLOYEE.FIRSTNME";
  
  /**
   * These strings serve as the result column labels and as the query parameter names. They equal
   * the column names in the select lists.
   */
  protected static final String PARAM_FIRSTNAME_NAME = "FIRSTNME";
  protected static final String PARAM_LASTNAME_NAME = "LASTNAME";
  protected static final String PARAM_PHONENO_NAME = "PHONENO";
  protected static final String PARAM_JOB_NAME = "JOB";
  protected static final String PARAM_DEPTNAME_NAME = "DEPTNAME";
  protected static final String PARAM_HIREDATE_NAME = "HIREDATE";
  protected static final String PARAM_SALARY_NAME = "SALARY";
}
