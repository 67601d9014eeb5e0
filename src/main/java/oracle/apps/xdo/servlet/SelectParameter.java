package oracle.apps.xdo.servlet;

/**
 * A select parameter
 */
public class SelectParameter extends ParameterImpl {
  protected String m_prompt;
  protected String[] m_labels;
  protected String[] m_values;
  protected boolean m_isMultiple;
  /**
   * The All option is on until setAll(false) or the definition's flag is copied in.
   */
  protected boolean m_hasAll = true;

  /**
   * Always a select parameter. Unlike SearchLovParameter, it has no value set id or LOV search
   * flag.
   */
  public SelectParameter() {
    m_isSelect = true;
  }

  /**
   * get prompt
   */
  public String getPrompt() {
    return m_prompt;
  }

  /**
   * get labels
   */
  public String[] getLabels() {
    return m_labels;
  }

  /**
   * get values
   */
  public String[] getValues() {
    return m_values;
  }

  /**
   * Return true if multiple selections are allowed
   */
  public boolean isMultiple() {
    return m_isMultiple;
  }

  /**
   * Set if multiple values allowed
   */
  protected void setMultiple(boolean isMultiple) {
    m_isMultiple = isMultiple;
  }

  /**
   * Returns true if All option is allowed
   */
  public boolean hasAll() {
    return m_hasAll;
  }

  protected void setAll(boolean hasAll) {
    m_hasAll = hasAll;
  }

  /**
   * Return true if this parameter should be autosubmitted on a change.
   */
  public boolean isSubmitOnChange() {
    return m_submitOnChange;
  }

  /**
   * Set whether on change this parameter should be auto-submitted.
   */
  protected void setSubmitOnChange(boolean submit) {
    m_submitOnChange = submit;
  }

  /**
   * This parameter is never hidden.
   */
  public boolean isHidden() {
    return false;
  }


}
