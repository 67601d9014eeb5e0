/* Stand-in for outside code that can't be had: the persistence library's JDBC login read from the sessions XML. */
package oracle.toplink.sessions;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public class DatabaseLogin
{
  private final String driver;
  private final String url;
  private final Properties info = new Properties();
  private final ClassLoader loader;

  public DatabaseLogin(String driver, String url, String user, String password, ClassLoader loader)
  {
    this.driver = driver;
    this.url = url;
    if (user != null)
      info.setProperty("user", user);
    if (password != null)
      info.setProperty("password", password);
    this.loader = loader;
  }

  public String getDriverClassName()
  {
    return driver;
  }

  /** Opens a new connection through the named driver class. */
  public Connection connect() throws SQLException
  {
    Driver d;
    try
    {
      d = (Driver)Class.forName(driver, true, loader).newInstance();
    }
    catch (Exception e)
    {
      throw new SQLException("Cannot load JDBC driver " + driver, e);
    }
    Connection c = d.connect(url, info);
    if (c == null)
      throw new SQLException("The driver " + driver + " does not accept the URL " + url);
    return c;
  }
}
