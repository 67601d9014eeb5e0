/*
 * Declares the contract that OLAP data sources implement: accessors and setters for their
 * settings, an OLAP type, and getOlapConnection, which returns a library-specific connection as a
 * plain Object that closeOlapConnection takes back. The constants give each supported server type
 * an identifier, a display label and a connection-string template whose bracketed parts are
 * placeholders to fill in.
 */
package oracle.apps.xdo.servlet.data;

import java.sql.Connection;

/**
 * Data source for OLAP servers
 */
public interface OLAPDataSource
{
  public static final String ESSBASE = "ESSBASE";
  public static final String ESSBASE_DESC = "Oracle's Hyperion Essbase";
  public static final String MSMD2000 = "MSMD2000";
  public static final String MSMD2000_DESC = "Microsoft SQL Server 2000 Analysis Services";
  public static final String MSMD2005 = "MSMD2005";
  public static final String MSMD2005_DESC = "Microsoft SQL Server 2005 Analysis Services";
  public static final String SAPBW = "SAPBW";
  public static final String SAPBW_DESC = "SAP BW";
  
    
  public static final String MSMD2000_CONNECT_STRING = 
      "Data Source=[server];Provider=msolap;Initial Catalog=[catalog]";
  
  public static final String MSMD2005_CONNECT_STRING = 
      "Data Source=[server];Provider=msolap.3;Initial Catalog=[catalog]";
  
  public static final String ESSBASE_CONNECT_STRING = "[server]";
  
  /**
   * Space-separated KEY=value pairs, the layout SAPBWDataSource parses for ASHOST, SYSNR, CLIENT
   * and LANG.
   */
  public static final String SAPBW_CONNECT_STRING = 
      "ASHOST=[server] SYSNR=[system number] CLIENT=[client] LANG=[language]";
  public String getName();
  public String getNewName();
  public String getType();
  public String getOlapType();
  public String getUrl();
  public String getUsername();
  public String getPassword();
  public String getDriver();  
  public void releaseConnection(Connection conn);
  public void setName(String name);
  public void setNewName(String name);
  public void setDriver(String name);
  public void setUsername(String name);
  public void setPassword(String name);
  public void setUrl(String name);
  public void setOlapType(String olapIdentifier);  
  public void closeOlapConnection(Object conn);
  public Object getOlapConnection() throws DataException;
}
