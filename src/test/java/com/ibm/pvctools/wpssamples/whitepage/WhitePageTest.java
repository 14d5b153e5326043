/*
 * Tests the White Page portlets end to end through the portal's HTTP page. Each test boots the
 * portal, then fetches the page and posts forms with an HttpClient. It follows links and form
 * actions that it scrapes from the returned HTML with regular expressions. The save helper opens
 * Edit mode and posts the database settings, and the search helper saves first and then posts the
 * search form. The find helper fails the test whenever its pattern does not match, so a missing
 * link or field shows up as an assertion naming the pattern.
 */
package com.ibm.pvctools.wpssamples.whitepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import portal.Portal;

// Each test starts the portal afresh and drives it as a browser would, keeping its session cookie.
// The sample database lives as long as the JVM: every test opens it as admin / secret.
public class WhitePageTest {
  private Tomcat portal;
  private String base;
  /**
   * JUnit 4 makes a new test instance for each test method, so every test starts with an empty
   * cookie jar. Replacing this client starts a new portal session.
   */
  private HttpClient browser = newBrowser();

  @Before
  public void startPortal() throws Exception {
    portal = Portal.start(0);
    // The real port is read back because start(0) lets Tomcat pick a free one. The trailing slash
    // lets get("") fetch the page and get("?portlet=...") add a query to it.
    base = "http://localhost:" + portal.getConnector().getLocalPort() + "/";
  }

  @After
  public void stopPortal() throws Exception {
    portal.stop();
    // Stopping and destroying the Tomcat lets the next test start a new one.
    portal.destroy();
  }

  @Test
  public void pageShowsBothPortletsWithLinksToTheirModes() throws Exception {
    String page = get("");
    // The mode links come from each portlet's "modes" init parameter. WhitePage offers Edit, while
    // WhitePageResults offers only View and Help.
    assertTrue(page.contains(">WhitePage <a href=\"?portlet=WhitePage&mode=View\">View</a> "
        + "<a href=\"?portlet=WhitePage&mode=Edit\">Edit</a> <a href=\"?portlet=WhitePage&mode=Help\">Help</a></th>"));
    assertTrue(page.contains(">WhitePageResults <a href=\"?portlet=WhitePageResults&mode=View\">View</a> "
        + "<a href=\"?portlet=WhitePageResults&mode=Help\">Help</a></th>"));
  }

  @Test
  public void beforeUserAndPasswordAreSetWhitePageAsksForThem() throws Exception {
    assertTrue(get("").contains("user id and password are not set. Enter them in Edit mode"));
  }

  @Test
  public void resultsBeforeAnySearchAreBlank() throws Exception {
    assertTrue(get("").contains("the employees found are shown here"));
  }

  @Test
  public void savedSettingsAreUsedAndEmptyFieldsTakeThePortalSettings() throws Exception {
    // The driver and URL fields are left empty. The search panel with its select appears only once
    // the settings work.
    assertTrue(save("secret").contains("<select name=\"lastName\">"));
    browser = newBrowser();
    // The new browser has no session, so the settings must have come from the portlet data.
    assertTrue("kept in the portlet data", get("").contains("<select name=\"lastName\">"));
    // The URL is form-encoded by save; its & would otherwise split the form field.
    assertTrue("kept as typed", save("secret", "jdbc:h2:mem:R&D;INIT=RUNSCRIPT FROM 'classpath:sample.sql'")
        .contains("<select name=\"lastName\">"));
  }

  @Test
  public void cancelChangesNothing() throws Exception {
    String edit = get(link(get(""), "Edit"));
    String page = get(link(edit, "Cancel"));
    // No db_userid field means the page is back out of the Edit form.
    assertFalse(page.contains("db_userid"));
    assertTrue(page.contains("user id and password are not set"));
  }

  @Test
  public void searchPanelListsDistinctNamesJobsAndDepartments() throws Exception {
    String page = save("secret");
    // The option lists are expected in alphabetical order without repeats.
    assertEquals(List.of("Baker", "Keller", "Lopez", "Marsh", "Okafor", "Petrov", "Reyes"), options(page, "lastName"));
    assertEquals(List.of("ANALYST", "CLERK", "DESIGNER", "MANAGER", "PRES"), options(page, "job"));
    assertEquals(List.of("Administration", "Information Center", "Manufacturing Systems", "Planning"),
        options(page, "dept"));
  }

  @Test
  public void searchByLastNameListsEveryEmployeeWithIt() throws Exception {
    String page = search("lastName", "Baker");
    // The header cells are the query's column labels.
    assertTrue(page.contains("<tr><th>FIRSTNME</th><th>LASTNAME</th><th>PHONENO</th><th>DEPTNAME</th>"
        + "<th>JOB</th><th>HIREDATE</th><th>SALARY</th></tr>"));
    // The rows helper returns every table row that starts with a td, in page order.
    assertEquals(List.of(
        "<td>Ruth</td><td>Baker</td><td>6423</td><td>Manufacturing Systems</td><td>DESIGNER</td><td>2008-09-14</td><td>72250.00</td>",
        "<td>Tom</td><td>Baker</td><td>3476</td><td>Planning</td><td>MANAGER</td><td>2003-10-10</td><td>94250.00</td>"),
        rows(page));
  }

  @Test
  public void searchByJobListsTheEmployeesWithThatJob() throws Exception {
    List<String> rows = rows(search("job", "DESIGNER"));
    // Ruth Baker is expected to come before Ivan Petrov.
    assertEquals(2, rows.size());
    assertTrue(rows.get(0).startsWith("<td>Ruth</td><td>Baker</td><td>6423</td><td>Manufacturing Systems</td><td>DESIGNER</td>"));
    assertTrue(rows.get(1).startsWith("<td>Ivan</td><td>Petrov</td><td>4510</td><td>Manufacturing Systems</td><td>DESIGNER</td>"));
  }

  @Test
  public void searchByDepartmentListsItsEmployees() throws Exception {
    List<String> rows = rows(search("dept", "Planning"));
    assertEquals(1, rows.size());
    assertTrue(rows.get(0).startsWith("<td>Tom</td><td>Baker</td><td>3476</td><td>Planning</td>"));
  }

  @Test
  public void helpModeOfEachPortlet() throws Exception {
    // The first Help link on the page is WhitePage's, because the portal draws portlets in name
    // order and "WhitePage" sorts before "WhitePageResults".
    assertTrue(get(link(get(""), "Help")).contains("<h3>White Page help</h3>"));
    assertTrue(get("?portlet=WhitePageResults&mode=Help").contains("<h3>White Page results help</h3>"));
  }

  @Test
  public void wrongPasswordShowsTheDatabaseErrorUntilItIsMended() throws Exception {
    // The panel is kept from a good save because it holds the search form used below.
    String panel = save("secret");
    String page = save("wrong");
    assertTrue(page.contains("The database could not be read"));
    // The error stays on the page after following the link back, until a good save.
    assertTrue(get(link(page, "Back to the search")).contains("The database could not be read"));
    // A search from the panel shown before, as from another window: the results show the error too.
    page = post(action(panel, "lastName"), "lastName=Baker");
    // Cutting the page at the results portlet's header keeps WhitePage's own error out of the
    // check.
    assertTrue(page.substring(page.indexOf(">WhitePageResults ")).contains("The database could not be read"));
    save("secret");
    // After a good save, the old panel's form searches again and finds the two Bakers.
    assertEquals(2, rows(post(action(panel, "lastName"), "lastName=Baker")).size());
  }

  @Test
  public void escapeCharEscapesMarkup() {
    assertEquals("&lt;b&gt;R&amp;D&lt;/b&gt;", new WhitePage().escapeChar("<b>R&D</b>"));
    // A null input gives an empty string.
    assertEquals("", new WhitePage().escapeChar(null));
  }

  private static HttpClient newBrowser() {
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

  private String get(String uri) throws Exception {
    return browser.send(HttpRequest.newBuilder(URI.create(base + uri)).build(), BodyHandlers.ofString()).body();
  }

  private String post(String uri, String form) throws Exception {
    // The body is sent as given, so callers must form-encode their own values.
    return browser.send(HttpRequest.newBuilder(URI.create(base + uri))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form)).build(), BodyHandlers.ofString()).body();
  }

  private String save(String password) throws Exception {
    return save(password, "");
  }

  // Edit mode, the user id admin with the password and the URL, the driver left empty, Save.
  private String save(String password, String url) throws Exception {
    // The Edit link is followed to get the settings form.
    String edit = get(link(get(""), "Edit"));
    return post(action(edit, "db_userid"),
        "db_userid=admin&db_password=" + password + "&db_driver=&db_url=" + URLEncoder.encode(url, UTF_8));
  }

  private String search(String field, String value) throws Exception {
    // The settings are saved first so that the search panel, and its form, are on the page.
    return post(action(save("secret"), field), field + "=" + value);
  }

  private static String link(String page, String text) {
    // The text goes into the pattern unquoted. The result is the href of the first link whose text
    // matches it exactly.
    return find(page, "<a href=\"([^\"]*)\">" + text + "</a>");
  }

  // The action of the form that holds the field.
  private static String action(String page, String field) {
    // The tempered part (?:(?!</form>).)* cannot pass a </form>, so the match belongs to the form
    // that encloses the field. If the first form lacks the field, the search moves on to the next
    // action attribute.
    return find(page, "action=\"([^\"]*)\">(?:(?!</form>).)*name=\"" + field + "\"");
  }

  private static String find(String page, String regex) {
    Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(page);
    // The pattern is the failure message, so a failed lookup names what it looked for.
    assertTrue(regex, matcher.find());
    return matcher.group(1);
  }

  private static List<String> options(String page, String field) {
    // The select is found with DOTALL so its options may span lines. The options are then
    // collected one by one.
    return all(find(page, "<select name=\"" + field + "\">(.*?)</select>"), "<option>(.*?)</option>");
  }

  private static List<String> rows(String page) {
    return all(page, "<tr>(<td>.*?)</tr>");
  }

  /**
   * Compiled without DOTALL, so a match cannot cross a line break. The portal ends the line after
   * its own wrapper "<tr><td>", so those wrappers are never counted as rows.
   */
  private static List<String> all(String text, String regex) {
    List<String> found = new ArrayList<>();
    Matcher matcher = Pattern.compile(regex).matcher(text);
    // Group 1 is taken from each match in turn. The list is empty when nothing matches.
    while (matcher.find())
      found.add(matcher.group(1));
    return found;
  }
}
