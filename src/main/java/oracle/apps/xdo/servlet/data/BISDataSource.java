/*
 * JDBC data source whose URL can carry user and password segments, and whose connections can
 * impersonate the logged-in user. Each of the three setters re-runs constructURL after the parent
 * stores the value, so m_concatenatedURL tracks the latest values in any setting order.
 * getConnection uses m_url, not m_concatenatedURL.
 */
package oracle.apps.xdo.servlet.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

public class BISDataSource extends JDBCDataSource
{

  protected String m_concatenatedURL;
  
  public BISDataSource()
  {
    super();   
  }

  // concatenate the fields for BIS
  public void setUrl(String url) {
    super.setUrl(url);
    m_concatenatedURL = constructURL(m_url, m_username, m_password);
  }
  
  public void setUsername(String username) {
    super.setUsername(username);
    m_concatenatedURL = constructURL(m_url, m_username, m_password);
  }
  
  public void setPassword(String password) {
    super.setPassword(password);
    m_concatenatedURL = constructURL(m_url, m_username, m_password);
  }
  
  protected static String constructURL(String baseUrl, String username,
                                       String password) {
    if(baseUrl == null) return baseUrl;
    String url = baseUrl;
    if(baseUrl.toLowerCase().indexOf("user=") < 0 && username != null) {
      if(!url.endsWith("/") && !url.endsWith(";"))
        url = url + ";user=" + username + ";";
      else
        url = url + "user=" + username + ";";
    }
    if(baseUrl.toLowerCase().indexOf("password=") < 0 && password != null) {
      if(!url.endsWith("/") && !url.endsWith(";")) 
        url = url + ";password=" + password + ";";
      else 
        url = url + "password=" + password + ";";
    }

    return url;
  }
  
  
  public Connection getConnection() throws DataException {
    Connection conn = null;

    try{
      // With proxy authentication the current user from GlobalUser goes in IMPERSONATE, while the
      // configured account supplies USER and PASSWORD; a null account value is sent as an empty
      // string.
      if(m_proxyAuthentication) {
        XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
        String username = user.getName();
        String sasProperties = user.getProperty("SAS_PROPERTIES");
        Properties p = new Properties();

        p.setProperty("IMPERSONATE", username);
        p.put("USER", m_username == null ? "" : m_username);
        p.put("PASSWORD", m_password == null ? "" : m_password);
        if (sasProperties == null) {
          conn = DriverManager.getConnection(m_url, p);
        } else { // add the SAS properties at the end of the URL connection!
          // The SAS_PROPERTIES text is appended to the URL as is, with no separator added.
          conn = DriverManager.getConnection(m_url+sasProperties, p);  
        }
      } else {
        conn = DriverManager.getConnection(m_url, m_username, 
                                           m_password == null ? "" : m_password);
      }
      return conn;
    } catch (SQLException e) {
      throw new DataException(e);
    }
    
  }   


}
