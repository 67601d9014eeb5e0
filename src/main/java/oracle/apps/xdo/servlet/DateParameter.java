package oracle.apps.xdo.servlet;

/**
 * A date parameter of a report, with its prompt, date style, display
 * size and minimum and maximum values.
 *
 */
public class DateParameter extends ParameterImpl {
  protected String m_prompt;
  protected String m_style;
  protected String m_maxValue;
  protected String m_minValue;
  protected int m_size;

  public DateParameter() {
    super();
    // All fields are filled in directly by DateParameterDefinition.getValue; date parameters are
    // never hidden.
    m_isDate = true;
  }

  public String getPrompt() {
    return m_prompt;
  }

  public int getSize() {
    return m_size;
  }

  public boolean isHidden() {
    return false;
  }

  public String getDateStyle() {
    return m_style;
  }

  public String getMaxValue() {
    return m_maxValue;
  }

  public String getMinValue() {
    return m_minValue;
  }
}
