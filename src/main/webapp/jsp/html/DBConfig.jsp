<form method="post" action="<%= request.getAttribute("saveURI") %>">
<table>
<tr><td>User id:</td><td><input type="text" name="db_userid"></td></tr>
<tr><td>Password:</td><td><input type="password" name="db_password"></td></tr>
<tr><td>Driver:</td><td><input type="text" name="db_driver"></td></tr>
<tr><td>URL:</td><td><input type="text" name="db_url" size="60"></td></tr>
</table>
<p>A field left empty takes the portal's setting.</p>
<input type="submit" value="Save"> <a href="<%= request.getAttribute("cancelURI") %>">Cancel</a>
</form>
