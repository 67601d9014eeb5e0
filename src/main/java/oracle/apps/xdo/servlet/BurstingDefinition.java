/*
 * Base for bursting definitions: holds the enabled flag and string properties, and leaves writing
 * the control XML, with or without a report request, to subclasses.
 */
package oracle.apps.xdo.servlet;

import java.io.OutputStream;
import java.util.Properties;

import oracle.apps.xdo.servlet.data.DataException;

/**
 * Bursting definition
 *
 * Holds the bursting properties and writes the bursting control XML.
 *
 */
public abstract class BurstingDefinition
{
  public static final String BURSTING_NODE   = "BURSTING_NODE";
  public static final String DELIVERY_KEY    = "DELIVERY_KEY";
  protected boolean m_burstingEnabled;
  protected Properties m_properties = new Properties();

  public abstract void getControlXML(OutputStream out) throws DataException;
  public abstract void getControlXML(OutputStream out, ReportRequest request)
   throws DataException;

  public String getProperty(String key)
  {
    // A null key yields null instead of reaching Properties.getProperty.
    if (key != null)
      return m_properties.getProperty(key);
    else
      return null;
  }

  public boolean isBurstingEnabled()
  {
    return m_burstingEnabled;
  }
}
