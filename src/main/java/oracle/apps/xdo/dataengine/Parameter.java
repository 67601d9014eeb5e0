package oracle.apps.xdo.dataengine;

/**
 * A parameter of a data template or a bind of a SQL query. Its value is a String, a String[]
 * (bound as a list), a java.util.Date, a Number or a Boolean; null binds NULL.
 */
public class Parameter
{
  private String m_name;
  private Object m_value;

  public Parameter(String name, Object value)
  {
    m_name = name;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  public Object getValue()
  {
    return m_value;
  }

  public void setValue(Object value)
  {
    m_value = value;
  }
}
