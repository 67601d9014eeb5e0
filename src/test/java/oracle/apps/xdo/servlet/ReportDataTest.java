/*
 * Runs report data sets against live sources: it fills two tables in PostgreSQL, writes an XML
 * file into a data directory, and starts a local HTTP feed. It also writes a temporary repository
 * of report definitions, then initializes GlobalContext and an admin user once for the class. Most
 * tests load a report through ReportRepository and render its data XML with an APIRequest whose
 * query string carries the report path and parameters. Others drive a list-of-values lookup or the
 * connection test directly. Expected outputs depend on the fixed rows inserted in setup.
 */
package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.sun.net.httpserver.HttpServer;

import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.LovSearchResults;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report data sets on a JDBC data source, through the report definition as the server reads it.
 * Needs the local PostgreSQL that scripts/postgres.sh sets up (database xmlpdata, user xmlp/xmlp).
 */
public class ReportDataTest {
  /**
   * Shared by the data source definitions written below and by the connection test.
   */
  private static final String DB_URL = "jdbc:postgresql://localhost:5432/xmlpdata";
  /**
   * Every report below opens with this tag; defaultDataSourceRef names the 'pg' data source
   * defined in datasources.xml.
   */
  private static final String REPORT_START_TAG = "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\" defaultDataSourceRef=\"pg\">";

  @BeforeClass
  public static void setUp() throws Exception {
    try (Connection c = DriverManager.getConnection(DB_URL, "xmlp", "xmlp");
         Statement s = c.createStatement()) {
      // Dropping first lets a rerun start from the same rows: departments 10 SALES and 20
      // RESEARCH, with ANN and BOB in 10 and CAT in 20.
      s.execute("DROP TABLE IF EXISTS xdo_test_emp, xdo_test_dept");
      s.execute("CREATE TABLE xdo_test_dept (deptno integer, dname varchar(20))");
      s.execute("CREATE TABLE xdo_test_emp (ename varchar(20), deptno integer)");
      s.execute("INSERT INTO xdo_test_dept VALUES (10, 'SALES'), (20, 'RESEARCH')");
      s.execute("INSERT INTO xdo_test_emp VALUES ('ANN', 10), ('BOB', 10), ('CAT', 20)");
    }
    Path dataDir = Files.createTempDirectory("xdo-files");
    write(dataDir.resolve("emp.xml"), "<ROWSET><ROW><ENAME>FROM FILE</ENAME></ROW></ROWSET>");
    // Port 0 lets the system pick a free port, read back into the Http report's URL; the handler
    // echoes the request's query string inside an item element.
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/feed", ex -> {
      byte[] body = ("<feed><item>" + ex.getRequestURI().getQuery() + "</item></feed>").getBytes("UTF-8");
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    http.start();
    Path repo = Files.createTempDirectory("xdo-repo");
    FileUtils.copyDirectory(new File("repository"), repo.toFile());
    // Three sources: 'pg' plain; 'pgamp', whose URL and role name hold '&' written as '&amp;' so
    // they read back as '&'; and 'files' pointing at the temp data directory.
    write(repo.resolve("Admin/DataSource/datasources.xml"),
      "<dataSources><dataSource name=\"pg\"><connection><connectionType>jdbc</connectionType>"
      + "<url>" + DB_URL + "</url><username>xmlp</username><password>xmlp</password>"
      + "<driver>org.postgresql.Driver</driver></connection></dataSource>"
      + "<dataSource name=\"pgamp\"><connection><connectionType>jdbc</connectionType>"
      + "<url>" + DB_URL + "?ssl=false&amp;ApplicationName=xdo</url><username>xmlp</username><password>xmlp</password>"
      + "<driver>org.postgresql.Driver</driver></connection>"
      + "<acl><policy><subject><rolename>R &amp; D</rolename></subject><action name=\"read\"/></policy></acl></dataSource>"
      + "<dataSource name=\"files\"><file><path>" + dataDir.toAbsolutePath() + "</path></file></dataSource></dataSources>");
    // The file data set names emp.xml relative to the 'files' source's directory.
    write(repo.resolve("Reports/File/File.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"f\"><dataSet id=\"f\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel></report>");
    // The concatenation takes the ROW nodes of the SQL set emp (department 20, so CAT) and then of
    // the file set f, under one DATA element.
    write(repo.resolve("Reports/Concat/Concat.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"all\"><dataSet id=\"all\"><concatenate><DATA>"
      + "<nodeList dataSet=\"emp\" select=\"/ROWSET/ROW\"/><nodeList dataSet=\"f\" select=\"/ROWSET/ROW\"/></DATA></concatenate></dataSet>"
      + "<dataSet id=\"emp\"><sql dataSourceRef=\"pg\">select ename from xdo_test_emp where deptno = 20</sql></dataSet>"
      + "<dataSet id=\"f\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel></report>");
    // Static text and an attribute holding '&' inside the concatenate template must come out
    // escaped exactly once.
    write(repo.resolve("Reports/ConcatAmp/ConcatAmp.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"all\"><dataSet id=\"all\"><concatenate><DATA note=\"R &amp; D\">R&amp;D"
      + "<nodeList dataSet=\"f\" select=\"/ROWSET/ROW\"/></DATA></concatenate></dataSet>"
      + "<dataSet id=\"f\"><file dataSourceRef=\"files\">emp.xml</file></dataSet></dataModel></report>");
    write(repo.resolve("Reports/Amp/Amp.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"a\"><dataSet id=\"a\"><sql dataSourceRef=\"pgamp\">select ename from xdo_test_emp where deptno = 20</sql></dataSet></dataModel></report>");
    // The data set's input q=x is expected to reach the feed as a request parameter.
    write(repo.resolve("Reports/Http/Http.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"h\"><dataSet id=\"h\"><input id=\"q\" value=\"x\"/>"
      + "<http method=\"get\"><url>http://127.0.0.1:" + http.getAddress().getPort() + "/feed</url></http></dataSet></dataModel></report>");
    // P_DEPT defaults to 10 and lists departments from the depts value set; the data set passes
    // its value to the SQL as :P_DEPT.
    write(repo.resolve("Reports/Emp/Emp.xdo"), REPORT_START_TAG
      + "<parameters><parameter id=\"P_DEPT\" dataType=\"xsd:string\" defaultValue=\"10\">"
      + "<select label=\"Department\" valueSet=\"depts\"/></parameter></parameters>"
      + "<valueSets><valueSet id=\"depts\"><sql dataSourceRef=\"pg\">select dname, deptno from xdo_test_dept order by deptno</sql></valueSet></valueSets>"
      + "<dataModel defaultDataSet=\"emp\"><dataSet id=\"emp\"><input id=\"P_DEPT\" value=\"${P_DEPT}\" dataType=\"xsd:string\"/>"
      + "<sql dataSourceRef=\"pg\">select ename from xdo_test_emp where deptno = :P_DEPT order by ename</sql></dataSet></dataModel></report>");
    // lovSearch="Y" marks the list as searchable; the search test below filters it by label.
    write(repo.resolve("Reports/Search/Search.xdo"), REPORT_START_TAG
      + "<parameters><parameter id=\"P_DEPT\" dataType=\"xsd:string\"><select label=\"Department\" valueSet=\"depts\" lovSearch=\"Y\"/></parameter></parameters>"
      + "<valueSets><valueSet id=\"depts\"><sql dataSourceRef=\"pg\">select dname, deptno from xdo_test_dept order by deptno</sql></valueSet></valueSets>"
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><sql dataSourceRef=\"pg\">select dname from xdo_test_dept</sql></dataSet></dataModel></report>");
    // Q_EMP names :deptno, the deptno column of the current Q_DEPT row, so each department's
    // employees nest inside its G_DEPT group.
    write(repo.resolve("Reports/Nested/Nested.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><dataTemplate dataSourceRef=\"pg\" name=\"DEPTS\"><dataQuery>"
      + "<sqlStatement name=\"Q_DEPT\">select deptno, dname from xdo_test_dept order by deptno</sqlStatement>"
      + "<sqlStatement name=\"Q_EMP\">select ename from xdo_test_emp where deptno = :deptno order by ename</sqlStatement></dataQuery>"
      + "<dataStructure><group name=\"G_DEPT\" source=\"Q_DEPT\"><element name=\"DNAME\" value=\"dname\"/>"
      + "<group name=\"G_EMP\" source=\"Q_EMP\"><element name=\"ENAME\" value=\"ename\"/></group></group></dataStructure>"
      + "</dataTemplate></dataSet></dataModel></report>");
    // The P_NOTE default holds '&' and the query holds '<', both escaped in the XML; the output
    // should echo the parameter and keep only deptno 10.
    write(repo.resolve("Reports/Note/Note.xdo"), REPORT_START_TAG
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><dataTemplate dataSourceRef=\"pg\" name=\"NOTE\">"
      + "<parameters><parameter name=\"P_NOTE\" defaultValue=\"R &amp; D\"/></parameters><dataQuery>"
      + "<sqlStatement name=\"Q\">select dname from xdo_test_dept where deptno &lt; 20</sqlStatement></dataQuery>"
      + "<dataStructure><group name=\"G\" source=\"Q\"><element name=\"DNAME\" value=\"dname\"/></group></dataStructure>"
      + "</dataTemplate></dataSet></dataModel></report>");
    // multiple="true" lets P_DEPT carry several values, which the data template uses inside 'in
    // (:P_DEPT)'.
    write(repo.resolve("Reports/Multi/Multi.xdo"), REPORT_START_TAG
      + "<parameters><parameter id=\"P_DEPT\" dataType=\"xsd:string\" defaultValue=\"10\">"
      + "<select label=\"Department\" valueSet=\"depts\" multiple=\"true\"/></parameter></parameters>"
      + "<valueSets><valueSet id=\"depts\"><sql dataSourceRef=\"pg\">select dname, deptno from xdo_test_dept order by deptno</sql></valueSet></valueSets>"
      + "<dataModel defaultDataSet=\"d\"><dataSet id=\"d\"><dataTemplate dataSourceRef=\"pg\" name=\"EMPS\">"
      + "<parameters><parameter name=\"P_DEPT\"/></parameters><dataQuery>"
      + "<sqlStatement name=\"Q\">select ename from xdo_test_emp where deptno in (:P_DEPT) order by ename</sqlStatement></dataQuery>"
      + "<dataStructure><group name=\"G\" source=\"Q\"><element name=\"ENAME\" value=\"ename\"/></group></dataStructure>"
      + "</dataTemplate><input id=\"P_DEPT\" value=\"${P_DEPT}\"/></dataSet></dataModel></report>");
    // Points the application root at the temporary repository, with a trailing slash.
    SystemProperties.setProperty("APPLICATION_ROOT_PATH", repo.toAbsolutePath() + "/");
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + repo.toAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
    // Reports are loaded as the admin user the security handler creates.
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
  }

  private static void write(Path p, String text) throws Exception {
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes("UTF-8"));
  }

  /**
   * Renders for '_xdo=' + path + query, e.g. '_xdo=/Emp/Emp.xdo&P_DEPT=20', then removes every
   * newline with the whitespace either side so indented output compares as one line.
   */
  private static String data(String report, String query) throws Exception {
    Report r = ReportRepository.getReport(report);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    r.renderReportXML(out, new APIRequest("_xdo=" + report + query));
    return out.toString("UTF-8").replaceAll("\\s*\n\\s*", "");
  }

  /** The LOV lists the query's values, and the chosen one filters the SQL data set. */
  @Test
  public void sqlDataSetWithLovParameterFilters() throws Exception {
    Report r = ReportRepository.getReport("/Emp/Emp.xdo");
    APIRequest request = new APIRequest("_xdo=/Emp/Emp.xdo&P_DEPT=20");
    SelectParameterDefinition lov = (SelectParameterDefinition) r.getReportContext().getParameterDefinition("P_DEPT");
    // Values come from the query's second column and labels from its first, in deptno order.
    assertArrayEquals(new String[] {"10", "20"}, lov.getValues(request, r.getReportContext()));
    assertArrayEquals(new String[] {"SALES", "RESEARCH"}, lov.getLabels(request, r.getReportContext()));
    // With P_DEPT=20 only CAT remains; the SQL result keeps the column name in lowercase.
    String xml = data("/Emp/Emp.xdo", "&P_DEPT=20");
    assertTrue(xml, xml.endsWith("<ROWSET><ROW><ename>CAT</ename></ROW></ROWSET>"));
  }

  /** The search window of a searchable list of values lists the values that start with what the user typed. */
  @Test
  public void lovSearchListsTheValuesStartingWithTheSearch() throws Exception {
    final HashMap<String, String> params = new HashMap<String, String>();
    params.put("_xdo", "/Search/Search.xdo");
    params.put("paramName", "P_DEPT");
    // 'RE' is the search text: RESEARCH starts with it and SALES does not.
    params.put("paramValue", "RE");
    final HashMap<String, Object> attributes = new HashMap<String, Object>();
    ClassLoader cl = getClass().getClassLoader();
    // A map-backed session: setAttribute stores, getAttribute reads, and every other call returns
    // null.
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(cl, new Class[] {HttpSession.class}, (p, m, a) -> {
      if (m.getName().equals("setAttribute"))
        attributes.put((String) a[0], a[1]);
      return m.getName().equals("getAttribute") ? attributes.get(a[0]) : null;
    });
    // Answers only what the search reads: parameters from the map, the session above and US
    // locale; other calls get an empty enumeration, false, 0 or null by return type.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(cl, new Class[] {HttpServletRequest.class},
      (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0])
        : m.getName().equals("getSession") ? session
        : m.getName().equals("getLocale") ? Locale.US
        : m.getReturnType() == Enumeration.class ? Collections.emptyEnumeration()
        : m.getReturnType() == boolean.class ? (Object) false
        : m.getReturnType() == int.class ? (Object) 0 : null);
    Hashtable found = new LovSearchResults().constructLovQuery(request);
    assertTrue(String.valueOf(found), found != null);
    // The key is spelled 'lableList' as the results table is filled.
    assertArrayEquals(new String[] {"RESEARCH"}, (String[]) found.get("lableList"));
  }

  /** A data template with two linked groups gives the rows nested by department. */
  @Test
  public void dataTemplateDataSetGivesNestedRows() throws Exception {
    assertTrue(data("/Nested/Nested.xdo", "").endsWith("<DEPTS><LIST_G_DEPT>"
      + "<G_DEPT><DNAME>SALES</DNAME><LIST_G_EMP><G_EMP><ENAME>ANN</ENAME></G_EMP><G_EMP><ENAME>BOB</ENAME></G_EMP></LIST_G_EMP></G_DEPT>"
      + "<G_DEPT><DNAME>RESEARCH</DNAME><LIST_G_EMP><G_EMP><ENAME>CAT</ENAME></G_EMP></LIST_G_EMP></G_DEPT>"
      + "</LIST_G_DEPT></DEPTS>"));
    // The P_NOTE default is written back re-escaped, and 'deptno < 20' keeps only SALES.
    String xml = data("/Note/Note.xdo", "");
    assertTrue(xml, xml.endsWith("<NOTE><P_NOTE>R &amp; D</P_NOTE><LIST_G><G><DNAME>SALES</DNAME></G></LIST_G></NOTE>"));
  }

  /** A data template takes the values of a multi-select parameter as a list. */
  @Test
  public void dataTemplateTakesTheValuesOfAMultiSelect() throws Exception {
    // Both values are sent; the template echoes each as its own element, and the query returns the
    // employees of both departments in name order.
    String xml = data("/Multi/Multi.xdo", "&P_DEPT=10&P_DEPT=20");
    assertTrue(xml, xml.endsWith("<EMPS><P_DEPT>10</P_DEPT><P_DEPT>20</P_DEPT><LIST_G>"
      + "<G><ENAME>ANN</ENAME></G><G><ENAME>BOB</ENAME></G><G><ENAME>CAT</ENAME></G></LIST_G></EMPS>"));
  }

  /** A file data set reads the XML file under the file data source's directory. */
  @Test
  public void fileDataSetReadsTheFile() throws Exception {
    assertTrue(data("/File/File.xdo", "").endsWith("<ROWSET><ROW><ENAME>FROM FILE</ENAME></ROW></ROWSET>"));
  }

  /** A concatenated data set joins the rows of a SQL and a file data set. */
  @Test
  public void concatenatedDataSetJoinsTheRows() throws Exception {
    assertTrue(data("/Concat/Concat.xdo", "").endsWith("<DATA><ROW><ename>CAT</ename></ROW><ROW><ENAME>FROM FILE</ENAME></ROW></DATA>"));
    String xml = data("/ConcatAmp/ConcatAmp.xdo", "");
    assertTrue(xml, xml.endsWith("<DATA note=\"R &amp; D\">R&amp;D<ROW><ENAME>FROM FILE</ENAME></ROW></DATA>"));
  }

  /** A data source whose URL and role name hold "&" is read whole: its data set runs and the role is listed. */
  @Test
  public void dataSourceValuesWithAmpersandAreReadWhole() throws Exception {
    assertTrue(data("/Amp/Amp.xdo", "").endsWith("<ROWSET><ROW><ename>CAT</ename></ROW></ROWSET>"));
    // The role name written as 'R &amp; D' must read back as 'R & D'.
    assertTrue(Arrays.asList(GlobalContext.getConfigProvider().getDataSourceConfig().getReadAllowedRoles("pgamp")).contains("R & D"));
  }

  /** An HTTP data set reads the XML feed, sent its inputs as request parameters. */
  @Test
  public void httpDataSetReadsTheFeed() throws Exception {
    // The feed echoes the query string it received, so 'q=x' shows the input went out as a
    // parameter.
    assertTrue(data("/Http/Http.xdo", "").endsWith("<feed><item>q=x</item></feed>"));
  }

  /** Testing a connection with a wrong password fails with the driver's message. */
  @Test
  public void wrongPasswordFailsTheConnectionTest() throws Exception {
    try {
      // Reaching the next line means the wrong password was accepted, which fails the test.
      JDBCDataSource.testConnection("org.postgresql.Driver", DB_URL, "xmlp", "wrong");
      fail();
    } catch (SQLException e) {
      // The text checked is the PostgreSQL driver's own message.
      assertTrue(e.getMessage(), e.getMessage().contains("password authentication failed"));
    }
  }
}
