/*
 * Builds a temporary repository holding only a copy of the shipped jdbcdefaults.xml, initializes
 * GlobalContext on it, and checks JDBCDataSource lookups by driver type and by driver class.
 */
package oracle.apps.xdo.servlet.config.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.JDBCDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/** The driver-type defaults the JDBC data source page offers, from the shipped jdbcdefaults.xml. */
public class JDBCConfigHandlerTest {
  @BeforeClass
  public static void setUp() throws Exception {
    // The Reports folder is created as well, so the repository has both folders the config
    // expects.
    File root = Files.createTempDirectory("xdo-repo").toFile();
    new File(root, "Admin/DataSource").mkdirs();
    new File(root, "Reports").mkdirs();
    // The source path is relative, so the test runs from the project root.
    Files.copy(Paths.get("repository/Admin/DataSource/jdbcdefaults.xml"),
               new File(root, "Admin/DataSource/jdbcdefaults.xml").toPath());
    // GlobalContext takes the repository location from the file resource of this inline config.
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
      + "<resource><file path=\"" + root.getAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
  }

  @Test
  public void driverTypeGivesItsDefaultsAndADriverClassItsType() {
    assertEquals("org.postgresql.Driver", JDBCDataSource.getDefaultDriver("POSTGRESQL"));
    assertEquals("oracle.jdbc.OracleDriver", JDBCDataSource.getDefaultDriver(JDBCDataSource.ORACLE));
    // An unknown type gives null, not a fallback URL.
    assertNull(JDBCDataSource.getDefaultUrl("NO_SUCH_TYPE"));
    // Reverse lookup: this driver class maps to MYSQL, while a class listed under no type falls to
    // OTHER.
    assertEquals("MYSQL", JDBCDataSource.getDefaultDriverName("org.mariadb.jdbc.Driver"));
    assertEquals(JDBCDataSource.OTHER, JDBCDataSource.getDefaultDriverName("com.example.Driver"));
  }
}
