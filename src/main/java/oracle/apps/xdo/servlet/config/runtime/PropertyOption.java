package oracle.apps.xdo.servlet.config.runtime;

/**
 * One option of a "choice" runtime property: translation key, fallback text
 * and the value stored in xdo.cfg.
 */
public class PropertyOption
{
  private String m_key;
  private String m_text;
  private String m_value;

  public PropertyOption(String key, String text, String value)
  {
    m_key = key;
    m_text = text;
    m_value = value;
  }

  public String getKey() { return m_key; }

  public String getText() { return m_text; }

  public String getValue() { return m_value; }
}
