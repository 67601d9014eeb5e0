package oracle.apps.xdo.servlet;

/**
 * An LOV parameter within the UI
 */
public class SearchLovParameter extends ParameterImpl {
  protected String m_prompt;
  protected String[] m_labels;
  protected String[] m_values;
  protected boolean m_isMultiple;

  /**
   * Always a select-style parameter with LOV search on by default.
   * SearchLovParameterDefinition.getValue overwrites the search flag.
   */
  public SearchLovParameter() {
    m_isSelect = true;
    m_lovSearchAllowed = true;
  }

  /**
   * The All option is on until setAll(false) or the definition's flag is copied in.
   */
  protected boolean m_hasAll = true;
  protected String m_valueSetId;
  protected boolean m_lovSearchAllowed;

  public void setValueSetId(String valueSetId) {
    m_valueSetId = valueSetId;
  }

  public String getValueSetId() {
    return m_valueSetId;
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

  public boolean isLovSearchAllowed() {
    return m_lovSearchAllowed;
  }

}
