package oracle.apps.xdo.servlet.config.runtime;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * One xdo.cfg property offered by the runtime configuration page, as declared
 * in WEB-INF/runtime-properties.xml.
 */
public class ConfigProperty
{
  private String m_name;
  private String m_text;
  private String m_type;
  private String m_default;
  private Vector m_options = new Vector();

  public ConfigProperty(String name, String text, String type, String defaultValue)
  {
    m_name = name;
    m_text = text;
    m_type = type;
    m_default = defaultValue;
  }

  public String getPropertyName() { return m_name; }

  public String getDisplayText() { return m_text; }

  /** "text", "secret", "truefalse" or "choice" */
  public String getType() { return m_type; }

  public String getDefaultValue() { return m_default; }

  /** @return the PropertyOptions of a "choice" property */
  public Enumeration getOptions() { return m_options.elements(); }

  void addOption(PropertyOption option) { m_options.addElement(option); }

  /**
   * Returns this property's value in the source map (a String, or the first
   * element of a String[] as in a request parameter map), null if absent.
   */
  public String getValue(Map source)
  {
    Object value = source.get(m_name);
    if (value instanceof String[])
    {
      String[] values = (String[]) value;
      return values.length > 0 ? values[0] : null;
    }
    return (String) value;
  }
}
