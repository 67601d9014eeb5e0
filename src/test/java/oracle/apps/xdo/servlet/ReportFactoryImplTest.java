/*
 * Writes report definitions in two formats, the xdo/servlet namespace and the oxp/xmlp one, into a
 * temporary repository backed by a MariaDB table, then checks how they parse and run. Setup fills
 * xdo_test_emp with SMITH in department 10 and JONES in 20, so each check can tell from the names
 * in the XML which value a query was bound with. Other tests feed definitions straight to
 * ReportHelper.configureReport without the repository: a query over several lines, an unknown
 * element that must fail with its name, and a serialized ReportDefinition whose hidden template
 * must not be offered.
 */
package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import oracle.apps.xdo.servlet.scheduler.toplink.ToplinkDataHandlerTest;
import oracle.apps.xdo.servlet.security.SecurityHandler;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Report definitions read by the definition parsers. Needs the local MariaDB that scripts/mariadb.sh
 * sets up (database xmlpsched_test, user xmlp/xmlp).
 */
public class ReportFactoryImplTest {
  /**
   * Reuses the scheduler tests' database URL.
   */
  private static final String DB_URL = ToplinkDataHandlerTest.URL;

  @BeforeClass
  public static void setUp() throws Exception {
    try (Connection c = DriverManager.getConnection(DB_URL, "xmlp", "xmlp");
         Statement s = c.createStatement()) {
      s.execute("DROP TABLE IF EXISTS xdo_test_emp");
      s.execute("CREATE TABLE xdo_test_emp (ename VARCHAR(20), deptno INT)");
      s.execute("INSERT INTO xdo_test_emp VALUES ('SMITH', 10), ('JONES', 20)");
    }
    Path repo = Files.createTempDirectory("xdo-repo");
    FileUtils.copyDirectory(new File("repository"), repo.toFile());
    // The single 'demo' source points at that database with the MariaDB driver.
    write(repo.resolve("Admin/DataSource/datasources.xml"),
      "<dataSources><dataSource name=\"demo\"><connection><connectionType>jdbc</connectionType>"
      + "<url>" + DB_URL + "</url><username>xmlp</username><password>xmlp</password>"
      + "<driver>org.mariadb.jdbc.Driver</driver></connection></dataSource></dataSources>");
    // P_DEPT is an integer input taken from the report parameter, which defaults to 10 when the
    // request gives none.
    write(repo.resolve("Reports/Emp/Emp.xdo"),
      "<report xmlns=\"http://xmlns.oracle.com/xdo/servlet\" version=\"1.0\">"
      + "<dataSets><dataSet name=\"emp\"><sqlQuery dataSourceRef=\"demo\">"
      + "<sql>select ename from xdo_test_emp where deptno = :P_DEPT</sql>"
      + "<input name=\"P_DEPT\" value=\"${P_DEPT}\" dataType=\"xdo:INTEGER\"/>"
      + "<output name=\"xml\" dataType=\"xdo:XML\"/></sqlQuery></dataSet></dataSets>"
      + "<renderer title=\"Employees\"><data>${emp.xml}</data></renderer>"
      + "<reportParameters><reportParameter name=\"P_DEPT\" defaultValue=\"10\"><input label=\"Dept\"/>"
      + "</reportParameter></reportParameters></report>");
    // Input P (10) is declared before P_DEPT (20) and the SQL names only :P_DEPT; binding P into
    // the start of ':P_DEPT' would select department 10 and give SMITH.
    write(repo.resolve("Reports/Prefix/Prefix.xdo"),
      "<report xmlns=\"http://xmlns.oracle.com/xdo/servlet\" version=\"1.0\">"
      + "<dataSets><dataSet name=\"emp\"><sqlQuery dataSourceRef=\"demo\">"
      + "<sql>select ename from xdo_test_emp where deptno = :P_DEPT</sql>"
      + "<input name=\"P\" value=\"10\" dataType=\"xdo:INTEGER\"/>"
      + "<input name=\"P_DEPT\" value=\"20\" dataType=\"xdo:INTEGER\"/>"
      + "<output name=\"xml\" dataType=\"xdo:XML\"/></sqlQuery></dataSet></dataSets>"
      + "<renderer title=\"Employees\"><data>${emp.xml}</data></renderer></report>");
    // The value set declares D before DN while its query names only :DN; with P_DN defaulting to
    // JONES the list should hold JONES's department 20, and binding D's SMITH there would not.
    write(repo.resolve("Reports/Lov/Lov.xdo"),
      "<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\" defaultDataSourceRef=\"demo\"><parameters>"
      + "<parameter id=\"P_D\" dataType=\"xsd:string\" defaultValue=\"SMITH\"><input label=\"D\"/></parameter>"
      + "<parameter id=\"P_DN\" dataType=\"xsd:string\" defaultValue=\"JONES\"><input label=\"DN\"/></parameter>"
      + "<parameter id=\"P_DEPT\" dataType=\"xsd:string\"><select label=\"Dept\" valueSet=\"byname\"/></parameter></parameters>"
      + "<valueSets><valueSet id=\"byname\"><input id=\"D\" value=\"${P_D}\"/><input id=\"DN\" value=\"${P_DN}\"/>"
      + "<sql dataSourceRef=\"demo\">select ename, deptno from xdo_test_emp where ename = :DN</sql></valueSet></valueSets></report>");
    SystemProperties.setProperty("APPLICATION_ROOT_PATH", repo.toAbsolutePath() + "/");
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + repo.toAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
    GlobalUser.set(SecurityHandler.getHandler().createAdminUser());
  }

  private static void write(Path p, String text) throws Exception {
    Files.createDirectories(p.getParent());
    Files.write(p, text.getBytes("UTF-8"));
  }

  @Test
  public void sqlDataSetOfAReportGivesItsDataXml() throws Exception {
    Report r = ReportRepository.getReport("/Emp/Emp.xdo");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // P_DEPT=20 overrides the default 10, so JONES appears and SMITH does not.
    r.renderReportXML(out, new APIRequest("_xdo=/Emp/Emp.xdo&P_DEPT=20"));
    String xml = out.toString("UTF-8");
    assertTrue(xml, xml.contains("JONES"));
    assertFalse(xml, xml.contains("SMITH"));
    // an input whose name starts another's (P, P_DEPT) binds only where its whole name stands
    out = new ByteArrayOutputStream();
    ReportRepository.getReport("/Prefix/Prefix.xdo").renderReportXML(out, new APIRequest("_xdo=/Prefix/Prefix.xdo"));
    xml = out.toString("UTF-8");
    assertTrue(xml, xml.contains("JONES"));
    assertFalse(xml, xml.contains("SMITH"));
    // so does one of a list of values' query (D, DN)
    r = ReportRepository.getReport("/Lov/Lov.xdo");
    SelectParameterDefinition lov = (SelectParameterDefinition) r.getReportContext().getParameterDefinition("P_DEPT");
    // Expects only 20, the department of JONES, named through P_DN.
    assertArrayEquals(new String[] {"20"}, lov.getValues(new APIRequest("_xdo=/Lov/Lov.xdo"), r.getReportContext()));
  }

  /** A query written over several lines reaches the parser in several pieces; the words either side of a line break stay apart. */
  @Test
  public void sqlOverSeveralLinesGivesItsDataXml() throws Exception {
    ReportImpl r = new ReportImpl();
    // The newlines are the only separators between clauses; if the pieces were joined without
    // them, 'ename' and 'from' would run together and the query would fail.
    ReportHelper.configureReport(r, new ByteArrayInputStream(("<report xmlns=\"http://xmlns.oracle.com/xdo/servlet\" version=\"1.0\">"
      + "<dataSets><dataSet name=\"emp\"><sqlQuery dataSourceRef=\"demo\">"
      + "<sql>select ename\nfrom xdo_test_emp\nwhere deptno = 20</sql>"
      + "<output name=\"xml\" dataType=\"xdo:XML\"/></sqlQuery></dataSet></dataSets>"
      + "<renderer title=\"Employees\"><data>${emp.xml}</data></renderer></report>").getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // r holds the definition configured from the stream above; this render uses that definition.
    r.renderReportXML(out, new APIRequest("_xdo=/Emp/Emp.xdo"));
    String xml = out.toString("UTF-8");
    assertTrue(xml, xml.contains("JONES"));
    assertFalse(xml, xml.contains("SMITH"));
  }

  @Test
  public void unknownElementStopsTheParseWithItsName() {
    try {
      ReportHelper.configureReport(new ReportImpl(), new ByteArrayInputStream(
        "<report xmlns=\"http://xmlns.oracle.com/xdo/servlet\" version=\"1.0\"><bogus/></report>".getBytes()));
      fail();
    } catch (CreateException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Unexpected element: bogus"));
    }
  }

  @Test
  public void serializedDefinitionLoadsBackWithoutItsHiddenTemplate() throws Exception {
    // The title holds '&', so the serialized XML must escape it for the parse below to succeed.
    ReportDefinition def = ReportDefinition.createReportDefinition();
    def.setTitle("A & B");
    LayoutTemplate shown = new LayoutTemplate();
    shown.setName("Shown");
    shown.setURL("a.rtf");
    shown.setType("rtf");
    LayoutTemplate hidden = new LayoutTemplate();
    hidden.setName("Hidden");
    hidden.setURL("b.rtf");
    hidden.setType("rtf");
    // Hidden is serialized along with Shown, but must not be listed after the definition is loaded
    // back.
    hidden.setVisible(false);
    def.addLayoutTemplate(shown);
    def.addLayoutTemplate(hidden);
    def.setDefaultTemplateName("Shown");

    ReportImpl r = new ReportImpl();
    ReportHelper.configureReport(r, new ByteArrayInputStream(def.serialize().getBytes("UTF-8")));
    assertArrayEquals(new String[] {"Shown"}, r.getReportContext().getTemplateNames());
  }
}
