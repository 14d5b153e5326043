<h3>White Page results help</h3>
<p>This portlet shows the employees found by the last search in White Page:
first name, last name, phone, department, job, hire date and salary.</p>
