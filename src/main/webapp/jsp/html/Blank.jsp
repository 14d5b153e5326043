<p>Pick a last name, a job or a department in White Page: the employees found are shown here.</p>
