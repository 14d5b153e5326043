<p>Employees with the last name <b><%= session.getAttribute("requestQuery") %></b></p>
<%@ include file="Results.jspf" %>
