/*
 * Wraps one cache file together with a set of string properties. Streams are opened on the file on
 * demand, and a file that cannot be opened is logged and yields null, so callers must check.
 * destroy deletes the file if it exists. The property setter ignores a null name or value, and the
 * getter returns null for a null name.
 */
package oracle.apps.xdo.servlet.data.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;

public class Entry
{
  protected File m_data;  
  protected Properties m_props;
  
  protected Entry(File f)
  {
    m_props = new Properties();
    m_data = f;
  }
  
  public InputStream getInputStream()
  {
    try
    {
      return new FileInputStream(m_data);
    }
    catch (FileNotFoundException e)
    {
      Logger.log(e, 4);
    }
    
    return null;
  }

  public OutputStream getOutputStream()
  {
    try
    {
      // FileOutputStream truncates any existing content, so each call starts the file over.
      return new FileOutputStream(m_data);
    }
    catch (FileNotFoundException e)
    {
      Logger.log(e, 4);
    }
    
    return null;
  }
  
  public void destroy()
  {
    if (m_data != null && m_data.exists())
    {
      m_data.delete();
    }
  }
  
  public String getProperty(String name)
  {
    return name == null ? null : m_props.getProperty(name);
  }
  
  public void setProperty(String name, String value)
  {
    if (name != null && value != null)
    {
      m_props.setProperty(name, value);  
    }
  }
  
}
