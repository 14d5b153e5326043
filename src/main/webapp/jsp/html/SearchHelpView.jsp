<h3>White Page help</h3>
<p>Pick a last name, a job or a department and press its Search button:
the employees that match are shown in WhitePageResults.</p>
<p>Before the first search, enter the database user id and password in Edit mode and press Save.
A field left empty takes the portal's setting; Cancel leaves the settings as they are.</p>
