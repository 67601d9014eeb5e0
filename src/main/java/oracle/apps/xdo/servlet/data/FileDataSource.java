/*
 * File-based data source that only records a name, a new name for updates and a path. It offers no
 * JDBC or OLAP connection: both getters return null, and release and close do nothing.
 */
package oracle.apps.xdo.servlet.data;

import java.sql.Connection;

/**
 * This provides management of an "FILE" specific data source. 
 */

public class FileDataSource extends AbstractDataSource 
{
  private String m_name;
  private String m_absPath;
  protected String          m_newName;

  
  public String getName() {
    return m_name;
  }
  
  public void setName(String name) {
    m_name = name;
  }

  /* 
   * These methods added for the UI for updates
   */
  public String getNewName() {
    return m_newName;
  }
  
  public void setNewName(String name) {
    m_newName = name;
  }


  
  public String getPath() {
    return m_absPath;
  }
  
  /**
   * The path is stored as given, with no trimming or null check; setProperty("path", ...) reaches
   * it through reflection.
   */
  public void setPath(String path) {
    m_absPath = path;
  }

  public Connection getConnection() throws DataException {
    return null;
  }


  public void releaseConnection(Connection conn) 
  { }

  public String getType() {
    return DataSource.TYPE_DATASOURCE_FILE;
  }

  public Object getOlapConnection() throws DataException
  {
    return null;
  }

  public void closeOlapConnection(Object conn)
  {
  }

    
}
