/*
 * Holds a parameter's state in protected fields with public getters; only name and data type have
 * setters, both protected, so subclasses fill the other fields directly.
 */
package oracle.apps.xdo.servlet;

/**
 * Parameter implementation.
 */
public abstract class ParameterImpl implements Parameter
{

  protected String m_name;
  protected boolean m_submitOnChange;
  protected String m_defaultValue;
  protected String m_dataType;
  protected boolean m_isSelect;
  protected boolean m_isInput;
  protected boolean m_isDate;
  /**
   * No initializer, so isVisible returns false until a subclass sets it, unlike the true default
   * in ParameterDefinition.
   */
  protected boolean m_isVisible;

  public String getName()
  {
    return m_name;
  }

  protected void setName( String pName )
  {
    m_name = pName;
  }

  public String getDefaultValue()
  {
    return m_defaultValue;
  }

  public String getDataType()
  {
    return m_dataType;
  }

  /**
   * set the parameter type
   * @param type Parameter data type
   */
  protected void setDataType( String type )
  {
    m_dataType = type;
  }

  public boolean isVisible()
  {
    return m_isVisible;
  }

  public boolean isSelect()
  {
    return m_isSelect;
  }

  public boolean isInput()
  {
    return m_isInput;
  }
}
