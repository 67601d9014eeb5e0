package oracle.apps.xdo.servlet.config.runtime;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A group of runtime properties shown under one heading of the runtime
 * configuration page.
 */
public class ConfigCategory
{
  private String m_key;
  private String m_text;
  private Vector m_properties = new Vector();

  public ConfigCategory(String key, String text)
  {
    m_key = key;
    m_text = text;
  }

  /** translation key of the heading */
  public String getKey() { return m_key; }

  /** heading used when the key has no translation */
  public String getText() { return m_text; }

  /** @return the ConfigProperties of the category */
  public Enumeration getProperties() { return m_properties.elements(); }

  void addProperty(ConfigProperty property) { m_properties.addElement(property); }
}
