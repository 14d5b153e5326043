<p>Employees of the department <b><%= session.getAttribute("requestQuery") %></b></p>
<%@ include file="Results.jspf" %>
