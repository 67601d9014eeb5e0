package oracle.apps.xdo.webservice;

/**
 * One report parameter: its name, its values and whether it takes more than one value.
 */
public class ParamNameValue
{
  private String m_name = null;
  private String[] m_values = null;
  private boolean m_multiValuesAllowed = false;

  public ParamNameValue()
  {
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String value)
  {
    m_name = value;
  }

  public String[] getValues()
  {
    return m_values;
  }

  public void setValues(String[] value)
  {
    m_values = value;
  }

  public boolean isMultiValuesAllowed()
  {
    return m_multiValuesAllowed;
  }

  public void setMultiValuesAllowed(boolean value)
  {
    m_multiValuesAllowed = value;
  }
}
