package oracle.apps.xdo.servlet.config.jdbc;

/**
 * Defaults of one JDBC driver type offered by the data source page.
 */
public class JDBCAttributes
{
  private String m_name;
  private String m_description;
  private String m_driver;
  private String m_url;

  public JDBCAttributes(String name, String description, String driver, String url)
  {
    m_name = name;
    m_description = description;
    m_driver = driver;
    m_url = url;
  }

  /** driver type key, e.g. ORACLE */
  public String getName() { return m_name; }

  public String getDescription() { return m_description; }

  /** driver class */
  public String getDriver() { return m_driver; }

  /** connection URL template */
  public String getUrl() { return m_url; }
}
