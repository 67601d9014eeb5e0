package oracle.apps.xdo.servlet;

import java.util.Locale;
import java.util.Vector;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.bind.StringArrayBoundValue;
import oracle.apps.xdo.servlet.data.bind.StringBoundValue;

/**
 * A select parameter within a report
 */
public class SelectParameterDefinition extends ParameterDefinition {
  protected StringBoundValue m_prompt;
  protected StringArrayBoundValue[] m_labels;
  protected StringArrayBoundValue[] m_values;
  protected boolean m_isMultiple;
  protected boolean m_hasAll = true;
  protected boolean m_nullForAll = false;

  /**
   * Return the prompt associated with the given select prompt
   */
  public String getPrompt(ReportRequest req, ReportContext ctx)
    throws DataException {

    // "_xuil" holds the UI Locale. A translation that exists but lacks m_name yields null rather
    // than the untranslated prompt.
    Locale requestLocale = (Locale) req.getAttribute("_xuil");

    if ((requestLocale != null) && !m_defautlLocale.equals(requestLocale)) {
      ReportTranslation reportTranslation =
        ctx.getTranslation(requestLocale);

      if (reportTranslation != null) {
        return reportTranslation.getTranslation(m_name);
      } else {
        return (String) m_prompt.getValue(req, ctx,
                                          30);
      }
    } else {
      return (String) m_prompt.getValue(req, ctx, 30);
    }
  }

  /**
   * Set the label followed by the value used when setting this prompt value.
   */
  public void setPrompt(String prompt) {
    m_prompt = new StringBoundValue(prompt);
  }

  /**
   * Get the possible selection labels for this prompt
   */
  public String[] getLabels(ReportRequest req, ReportContext ctx)
    throws DataException {
    // setLabels must have been called first. Each bound value may yield several strings, flattened
    // in order, e.g. ["A","B"] and ["C"] give ["A","B","C"].
    Vector labels = new Vector();

    for (int i = 0; i < m_labels.length; i++) {
      String[] list =
        (String[]) m_labels[i].getValue(req, ctx,
                                        32);

      for (int j = 0; j < list.length; j++) {
        labels.add(list[j]);
      }
    }

    return (String[]) labels.toArray(new String[0]);
  }

  /**
   * Set the possible selection labels for this prompt
   */
  public void setLabels(Vector labels) {
    String[] t = (String[]) labels.toArray(new String[0]);
    m_labels = new StringArrayBoundValue[labels.size()];

    for (int i = 0; i < t.length; i++) {
      m_labels[i] = new StringArrayBoundValue(t[i]);
    }
  }

  /**
   * Get the possible selection values for this prompt
   */
  public String[] getValues(ReportRequest req, ReportContext ctx)
    throws DataException {
    // setValues must have been called first. Labels and values are flattened separately, so
    // positions line up only if each pair of entries yields the same count.
    Vector values = new Vector();

    for (int i = 0; i < m_values.length; i++) {
      String[] list =
        (String[]) m_values[i].getValue(req, ctx,
                                        32);

      for (int j = 0; j < list.length; j++) {
        values.add(list[j]);
      }
    }

    return (String[]) values.toArray(new String[0]);
  }

  /**
   * Set the possible selection values for this prompt
   */
  public void setValues(Vector values) {
    String[] t = (String[]) values.toArray(new String[0]);
    m_values = new StringArrayBoundValue[values.size()];

    for (int i = 0; i < t.length; i++) {
      m_values[i] = new StringArrayBoundValue(t[i]);
    }
  }

  /**
   * Return true if this parameter can have multiple selections
   */
  public boolean isMultiple() {
    return m_isMultiple;
  }

  /**
   * Return true if this parameter is set as hidden.
   */
  @Override
  public boolean isHidden() {
    return false;
  }

  /**
   * Set whether multiple parameter selections allowed.
   */
  public void setMultiple(boolean isMultiple) {
    m_isMultiple = isMultiple;
  }

  /**
   * Return true if this parameter allows the All selection value
   */
  public boolean hasAll() {
    return m_hasAll;
  }

  /**
   * Set the All flag in this select prompt.
   */
  public void setAll(boolean hasAll) {
    m_hasAll = hasAll;
  }

  public boolean useNullForAll() {
    return m_nullForAll;
  }

  public void setUseNullForAll(boolean nullForAll) {
    m_nullForAll = nullForAll;
  }

  /**
   * Get the value for the given prompt
   */
  @Override
  public Parameter getValue(ReportRequest req, ReportContext ctx)
    throws DataException {
    // Unlike the search LOV, this needs no value-set lookup and records nothing in the user
    // context. Data type and visibility are not copied.
    SelectParameter p = new SelectParameter();

    p.setName(m_name);
    p.setSubmitOnChange(m_submitOnChange);
    p.m_hasAll = m_hasAll;
    p.m_prompt = getPrompt(req, ctx);
    p.m_labels = getLabels(req, ctx);
    p.m_values = getValues(req, ctx);
    p.m_defaultValue = ctx.getString(m_name, req);
    p.m_isMultiple = m_isMultiple;

    return p;
  }
}
