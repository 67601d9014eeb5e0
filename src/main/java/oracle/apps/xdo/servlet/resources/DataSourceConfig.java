/*
 * Declares a registry of data sources with streams for reading and writing its stored form. It
 * offers lookups by name for three kinds of source (general, file and OLAP), each with a secured
 * variant, and supports registration, removal and per-role read permission.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.security.DataSourceSecurityFilter;

/**
 * DataSource Config object
 */
public interface DataSourceConfig
{
  public InputStream getInputStream()
    throws ResourceNotFoundException;

  public OutputStream getOutputStream()
    throws ResourceNotFoundException;

  public DataSource getDataSource( String dataSourceName );
  public DataSource getFileDataSource( String dataSourceName );
  public DataSource getOlapDataSource( String dataSourceName );

  public DataSource getSecuredDataSource(String dataSourceName);
  public DataSource getSecuredFileDataSource(String dataSourceName);
  public DataSource getSecuredOlapDataSource(String dataSourceName);

  public DataSource[] getDataSources();
  public DataSource[] getSecuredDataSources();

  public String[] getDataSourceNames();
  public String[] getSecuredDataSourceNames();

  public void addDataSource( String name, DataSource ds );
  /**
   * The three registration forms differ only in how access rules are attached: none, a ready-made
   * filter, or a list of role names.
   */
  public void addDataSource( String id, DataSource ds, DataSourceSecurityFilter security );
  public void addDataSource( String id, DataSource ds, String[] rolenames );
  public void removeDataSource( String name );

  /**
   * Role permissions are addressed by data source name, whatever kind of source it is.
   */
  public String[] getReadAllowedRoles( String dsName );
  public void setRoleReadAllowed( String dsName, String roleName, boolean allowed );

  public DataSource[] getSecuredFileDataSources();
  public String[] getFileDataSourceNames();
  public String[] getSecuredFileDataSourceNames();

  public DataSource[] getSecuredOlapDataSources();
  public String[] getOlapDataSourceNames();
  public String[] getSecuredOlapDataSourceNames();

}
