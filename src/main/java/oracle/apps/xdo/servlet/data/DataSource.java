/*
 * Contract shared by every data source kind: a name plus a pending new name for updates, string
 * properties, and access to either a JDBC Connection or an untyped OLAP connection object, each
 * kind reporting one of the TYPE_ constants.
 */
package oracle.apps.xdo.servlet.data;

import java.sql.Connection;

public interface DataSource
{
  public static final String TYPE_DATASOURCE_JDBC = "jdbc";
  public static final String TYPE_DATASOURCE_JNDI = "jndi";
  public static final String TYPE_DATASOURCE_OCI = "oci";
  public static final String TYPE_DATASOURCE_FILE = "file";
  public static final String TYPE_DATASOURCE_OLAP = "olap";
  
  public String getName();
  public void setName(String name);

  /* 
   * These methods added for the UI for updates
   */
  public String getNewName();
  public void setNewName(String name);
  public void setProperty(String name, String value);
  
  public Connection getConnection() throws DataException;
  public Object getOlapConnection() throws DataException;
  public void closeOlapConnection(Object conn);
  public void releaseConnection(Connection conn);
  public String getType();
}
