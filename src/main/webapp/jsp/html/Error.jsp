<% String errorType = (String) session.getAttribute("errorType"); %>
<% if ("notready".equals(errorType)) { %>
<p>The database user id and password are not set. Enter them in Edit mode.</p>
<% } else if ("sqlerror".equals(errorType)) { %>
<p>The database could not be read. Check the database settings in Edit mode.</p>
<% } else if ("cannotSave".equals(errorType)) { %>
<p>The database settings could not be saved.</p>
<% } %>
<% if (request.getAttribute("returnURI") != null) { %>
<p><a href="<%= request.getAttribute("returnURI") %>">Back to the search</a></p>
<% } %>
