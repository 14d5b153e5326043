<%@ page import="com.ibm.db.beans.DBSelect" %>
<%!
  // The options of a pick list: the first column of the bean's rows (none without a bean).
  String options(Object bean) {
    DBSelect select = (DBSelect) bean;
    StringBuffer options = new StringBuffer();
    for (int row = 1; select != null && row <= select.getRowCount(); row++)
      options.append("<option>").append(select.getValueAt(row, 1)).append("</option>");
    return options.toString();
  }
%>
<table>
<tr><td>
<form method="post" action="<%= request.getAttribute("byNameURI") %>">
By last name: <select name="lastName"><%= options(session.getAttribute("selectNamesDBbean")) %></select>
<input type="submit" value="Search">
</form>
</td></tr>
<tr><td>
<form method="post" action="<%= request.getAttribute("byJobURI") %>">
By job: <select name="job"><%= options(session.getAttribute("selectJobsDBbean")) %></select>
<input type="submit" value="Search">
</form>
</td></tr>
<tr><td>
<form method="post" action="<%= request.getAttribute("byDeptURI") %>">
By department: <select name="dept"><%= options(session.getAttribute("selectDeptsDBbean")) %></select>
<input type="submit" value="Search">
</form>
</td></tr>
</table>
