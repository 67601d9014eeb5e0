/*
 * Holds the report path, temporary directory, attributes and parameters that a burst run passes to
 * report rendering, in place of a web request. Each parameter is stored as a string array in a
 * Hashtable, and setParameter wraps a single value into a one-element array. The data set and
 * value set tables give subclasses a cache keyed by name or id.
 */
package oracle.apps.xdo.servlet.burst;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.server.DataSet;
import oracle.apps.xdo.servlet.data.server.ValueSet;

/**
 * Burst request object.
 * 
 * Parameters are stored as string arrays keyed by parameter name.
 */
public class BurstRequest extends ReportRequest
{
  //==========================================================================
  // CONSTANTS
  //==========================================================================
  
  public static final String BURST_PARAMETER_NAME 
                 = "xdo.burst.param";
  
  
  //==========================================================================
  // FIELDS
  //==========================================================================
  
  private Hashtable m_attributes;
  /**
   * Maps each parameter name to a String[]. A Hashtable rejects null keys and values, which is why
   * the setters skip null names.
   */
  private Hashtable m_parameters;
  private Hashtable m_dataSets;
  protected Hashtable m_valueSets; // ValueSet id, ValueSet
   
  // Absolute path of report on server.
  private String m_reportAbsPath;
  private String m_tempDir;

  public String getReportAbsPath()
  {
    return m_reportAbsPath;
  } 
  
  public String getTempDirectory()
  {
    return m_tempDir;
  }
  
  public void setTempDirectory (String tempDir)
  {
    m_tempDir = tempDir;
  }
  
  public void setReportAbsPath (String reportAbsPath)
  {
    m_reportAbsPath = reportAbsPath;
  }
    
  public Object getAttribute( String name)
  {
    return m_attributes.get( name);
  }  

  public Enumeration getAttributeNames()
  {
    return m_attributes.keys();
  }

  /**
   * Points both the system temp directory and the HTML image directory at the temporary directory,
   * with an empty image base URI. The temporary directory must be set first, because Properties
   * rejects a null value.
   */
  public void getCoreProperties( Properties p)
  {
    p.setProperty( "system-temp-dir", getTempDirectory());
    p.setProperty( "html-image-dir", getTempDirectory());
    p.setProperty( "html-image-base-uri", "");
  }

  public BurstRequest()
  {
    m_attributes = new Hashtable();
    m_parameters = new Hashtable();
    m_dataSets = new Hashtable(5);
    m_valueSets = new Hashtable(5);
  }

  /**
   * Returns the first stored value, or null when the name is unknown or its array is empty.
   */
  public String getParameter(String name)
  {
    String[] values = (String[]) m_parameters.get(name);
    return values != null && values.length > 0 ? values[0] : null;
  }

  /**
   * Returns a snapshot copy of the names, so later parameter changes do not affect an enumeration
   * already returned.
   */
  public Enumeration getParameterNames() {
    Vector v = new Vector(m_parameters.size());
    v.addAll(m_parameters.keySet());
    return v.elements();
  }
    
  public String[] getParameterValues(String name)
  {
    return (String[])m_parameters.get(name);
  }
  
  /**
   * Replaces any existing values with a one-element array; a null name is ignored.
   */
  public void setParameter( String name, String value)
  {
    if (name != null) 
    {
      m_parameters.put(name, new String[] { value });
    }
  }

  /**
   * Stores the given array itself as the values; a null array would be rejected by the Hashtable.
   */
  public void setParameters( String name, String[] value)
  {
    if (name != null) 
    {
      m_parameters.put(name, value);
    }
  }
  
  public void removeAttribute(String name)
  {
    m_attributes.remove(name);
  }

  public void removeParameter(String name)
  {
    if (name != null) 
    {
      m_parameters.remove(name);
    }
  }

  public void setAttribute(String name, Object value)
  {
    m_attributes.put(name, value);
  }
  
  /**
   * Null names or ids return null, and null entries are never stored, so a null result always
   * means "not cached".
   */
  protected DataSet getDataSet(String name) 
  {
    if(name != null) 
    {
      return (DataSet)m_dataSets.get(name);
    }
    return null;
  }
   
  protected void setDataSet(String name, DataSet dataSet) 
  {
    if(name != null && dataSet != null) 
    {
      m_dataSets.put(name, dataSet);
    }
  }
  
  protected ValueSet getValueSet(String valueSetId) 
  {
    if(valueSetId != null) 
    {
      return (ValueSet)m_valueSets.get(valueSetId);
    }
    return null;
  }
   
  protected void setValueSet(String id, ValueSet valueSet) 
  {
    if(id != null && valueSet != null) 
    {
      m_valueSets.put(id, valueSet);
    }
  }
}
