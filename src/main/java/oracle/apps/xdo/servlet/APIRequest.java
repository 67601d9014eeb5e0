/*
 * Holds a report request in memory. Parameters are kept as name-to-String[] entries, attributes,
 * data sets and value sets in hash tables, and the report path in a field. The URL constructor
 * splits a query string on '&' and URL-decodes each name=value pair as UTF-8. It routes the report
 * path and the reserved _x* settings to setReportAbsPath and setAttribute, and collects every
 * other pair before storing it through setParameter or setParameters. The getters read from the
 * same maps, so values set by the constructor or a caller are seen by later reads.
 */
package oracle.apps.xdo.servlet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.server.DataSet;
import oracle.apps.xdo.servlet.data.server.ValueSet;

/**
 * ReportRequest implementation that keeps its parameters, attributes,
 * data sets and value sets in memory. Parameters and report settings
 * can be read from a URL query string.
 *
 **/
public class APIRequest extends ReportRequest
{
  /**
   * Data sets by name; filled only through setDataSet, which skips null names and null values.
   */
  protected Hashtable m_dataSets;
  protected Hashtable m_valueSets;
  protected Hashtable m_attributes = new Hashtable();
  /**
   * Each value is a String[]; a single value is stored as a one-element array so getParameter and
   * getParameterValues share one lookup.
   */
  protected HashMap m_parameters = new HashMap(5);
  protected String m_reportAbsPath;

  public APIRequest()
  {
    m_dataSets = new Hashtable(5);
    m_valueSets = new Hashtable(5);
  }

  public APIRequest(String url)
  {
    this();
    // A null URL yields an empty request; without a '?' the whole string is taken as the query.
    if (url == null) return;
    url = url.trim();

    String queryString = null;
    int questionMark = url.indexOf("?");
    if (questionMark >= 0)
      queryString = url.substring(questionMark + 1);
    else
      queryString = url;

    String[] parameters = queryString.split("&");
    Hashtable paramValues = new Hashtable();

    for (int i = 0; i < parameters.length; i++)
      if (parameters[i] != null && parameters[i].length() > 0) {
        int equalIndex = parameters[i].indexOf("=");
        // Pairs with no '=' or with '=' first (an empty name) are dropped; 'a=' keeps an empty
        // string value.
        if (equalIndex > 0) {
          try {
            String name =
              URLDecoder.decode(parameters[i].substring(0, equalIndex), "UTF-8");

            String value =
              URLDecoder.decode(parameters[i].substring(equalIndex + 1),
                                "UTF-8");

            // Reserved names never become parameters; if one repeats, the later setAttribute call
            // overwrites the earlier value.
            if ("_xdo".equals(name)) 
              setReportAbsPath(value);
            else if ("_xf".equals(name)) 
              setAttribute("_xf", value);
            else if ("_xt".equals(name)) 
              setAttribute("_xt", value);
            else if ("_xl".equals(name)) 
              setAttribute("_xl", value);
            else if ("_xpt".equals(name)) 
              setAttribute("_xpt", value);
            else if ("_xmode".equals(name)) 
              setAttribute("_xmode", value);
            else {
              // Repeated names accumulate: 'a=1&a=2&b=3' gives a -> [1, 2] and b -> [3].
              Object values = paramValues.get(name);
              if (values == null) values = new Vector();
              ((Vector)values).addElement(value);
              paramValues.put(name, values);
            }
          }
          catch (UnsupportedEncodingException e) {
            // The pair is skipped after logging; a malformed %-escape instead throws
            // IllegalArgumentException out of the constructor.
            Logger.log(this, e, 4);
          }
        }
      }

    Enumeration e = paramValues.keys();
    while (e.hasMoreElements()) {
      String name = (String)e.nextElement();
      Vector values = (Vector)paramValues.get(name);
      // One value goes through setParameter, several through setParameters as an array in query
      // order.
      if (values.size() == 1)
        setParameter(name, (String)values.firstElement());
      else
        setParameters(name, (String[])
                   values.toArray(new String[0]));
    }
  }

  public String getReportAbsPath() { return m_reportAbsPath; }
  public void setReportAbsPath(String reportAbsPath)
  {
    m_reportAbsPath = reportAbsPath;
  }
  
  public Object getAttribute(String name)
  {
    return m_attributes.get(name);
  }
  
  public Enumeration getAttributeNames()
  {
    return m_attributes.keys();
  }

  public String getParameter(String name)
  {
    // Returns the first value, or null when the name is absent or mapped to an empty array.
    String[] values = (String[])m_parameters.get(name);
    return (values != null && values.length > 0) ? values[0] : null;
  }
  
  public Enumeration getParameterNames()
  {
    // Copies the key set so the returned enumeration is unaffected by later changes to the map.
    Vector v = new Vector(m_parameters.size());
    v.addAll(m_parameters.keySet());
    return v.elements();
  }
  
  public String[] getParameterValues(String name)
  {
    return (String[])m_parameters.get(name);
  }

  public void setParameter(String name, String value) {
    if (name != null)
      m_parameters.put(name, new String[]{value});
  }

  public void setParameters(String name, String[] value) {
    if (name != null)
      m_parameters.put(name, value);
  }

  public void removeAttribute(String name)
  {
    m_attributes.remove(name);
  }

  public void removeParameter(String name)
  {
    if (name != null)
      m_parameters.remove(name); }

  public void setAttribute(String name, Object value)
  {
    if (name != null && value != null)
      m_attributes.put(name, value);
  }

  protected DataSet getDataSet(String name)
  {
    if (name != null)
      return (DataSet)m_dataSets.get(name);
    else
      return null;
  }

  protected void setDataSet(String name, DataSet dataSet)
  {
    if (name != null && dataSet != null)
      m_dataSets.put(name, dataSet);
  }

  protected ValueSet getValueSet(String valueSetId)
  {
    if (valueSetId != null)
      return (ValueSet)m_valueSets.get(valueSetId);
    else
      return null;
  }

  protected void setValueSet(String id, ValueSet valueSet)
  {
    if (id != null && valueSet != null)
      m_valueSets.put(id, valueSet);
  }
}
