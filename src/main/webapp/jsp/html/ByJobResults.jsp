<p>Employees with the job <b><%= session.getAttribute("requestQuery") %></b></p>
<%@ include file="Results.jspf" %>
