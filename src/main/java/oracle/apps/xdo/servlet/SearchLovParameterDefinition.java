package oracle.apps.xdo.servlet;

import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.bind.StringArrayBoundValue;
import oracle.apps.xdo.servlet.data.bind.StringBoundValue;
import oracle.apps.xdo.servlet.data.server.ValueSet;

/**
 * A select LOV parameter within a report
 */
public class SearchLovParameterDefinition extends ParameterDefinition {
  protected StringBoundValue m_prompt;
  protected StringArrayBoundValue[] m_labels;
  protected StringArrayBoundValue[] m_values;
  protected boolean m_isMultiple;
  protected boolean m_hasAll = true;
  protected boolean m_nullForAll = false;
  protected String m_valueSetId;
  protected boolean m_lovSearchAllowed;
  protected String m_dataType;

  public boolean isLovSearchAllowed() {
    return m_lovSearchAllowed;
  }

  public void setLovSearchAllowed(boolean lovSearchAllowed) {
    m_lovSearchAllowed = lovSearchAllowed;
  }

  /**
   * Return the prompt associated with the given select prompt
   */
  public String getPrompt(ReportRequest req, ReportContext ctx)
    throws DataException {

    // "_xuil" holds the UI Locale. A translated prompt is used only when it is set and differs
    // from the default locale.
    Locale requestLocale = (Locale) req.getAttribute("_xuil");

    if ((requestLocale != null) && !m_defautlLocale.equals(requestLocale)) {
      ReportTranslation reportTranslation =
        ctx.getTranslation(requestLocale);

      if (reportTranslation != null) {
        // If a translation exists but has no unit for m_name, this returns null. The untranslated
        // prompt is used only when no translation exists for the locale.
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
   * Set the possible selection labels for this prompt
   */
  public void setLabels(Vector labels) {
    // Each string becomes its own bound value. The Vector must hold only Strings, or toArray
    // throws ArrayStoreException.
    String[] t = (String[]) labels.toArray(new String[0]);
    m_labels = new StringArrayBoundValue[labels.size()];

    for (int i = 0; i < t.length; i++) {
      m_labels[i] = new StringArrayBoundValue(t[i]);
    }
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
   * Gets the labels of the select prompt from its value set.
   */
  public String[] getLabels(ReportRequest r, ReportContext ctx)
    throws DataException {
    // Labels come from the value set resolved for this request, not from m_labels. A missing value
    // set throws DataException.
    ValueSet vs = ctx.getValueSet(m_valueSetId, r);

    if (vs == null) {
      throw new DataException("Value set does not exist: " + m_valueSetId);
    }

    return vs.getLabels();
  }

  /**
   * Set the value set Id.
   */
  public void setValueSetId(String valueSetId) {
    m_valueSetId = valueSetId;
  }

  /**
   * Gets the possible values of the select prompt.
   */
  public String[] getValues(ReportRequest r, ReportContext ctx)
    throws DataException {
    ValueSet vs = ctx.getValueSet(m_valueSetId, r);

    if (vs == null) {
      throw new DataException("Value set does not exist: " + m_valueSetId);
    }

    String[] values = vs.getValues();
    // The offered values are also recorded in the user context for this report and parameter.
    addLOVToUserContext(r, values);
    return values;
  }

  /**
   * Records the offered values as a set, plus the first value: "*" when All is allowed, otherwise
   * values[0]. Duplicates collapse. Nothing is recorded without a user context or with a null or
   * empty list.
   */
  private void addLOVToUserContext(ReportRequest r, String[] values) {
    UserContext userContext = r.getUserContext();
    if (userContext != null) {
      if (values != null && values.length > 0) {
        HashSet lov = new HashSet();
        for (int i = 0; i < values.length; i++) {
          lov.add(values[i]);
        }
        if (m_hasAll) {
          lov.add("*");
          userContext.setLOVFirstValue(r.getReportAbsPath(), m_name, "*");                    
        }else{
          userContext.setLOVFirstValue(r.getReportAbsPath(), m_name, values[0]);  
        }
        userContext.setLOV(r.getReportAbsPath(), m_name, lov);
      }
    }
  }

  /**
   * Get the value for the given prompt
   */
  @Override
  public Parameter getValue(ReportRequest req, ReportContext ctx)
    throws DataException {
    // The order matters. A missing value set throws at getLabels, before getValues touches the
    // user context.
    SearchLovParameter p = new SearchLovParameter();

    p.setName(m_name);
    p.setValueSetId(m_valueSetId);

    p.setSubmitOnChange(m_submitOnChange);
    p.m_hasAll = m_hasAll;
    p.m_prompt = getPrompt(req, ctx);
    p.m_labels = getLabels(req, ctx);
    p.m_values = getValues(req, ctx);
    p.m_defaultValue = ctx.getString(m_name, req);
    p.m_dataType = m_type;
    p.m_isVisible = m_visible;
    p.m_isMultiple = m_isMultiple;
    p.m_lovSearchAllowed = m_lovSearchAllowed;

    return p;
  }

  public void setDataType(String dataType) {
        // Sets both the inherited type and m_dataType. getValue copies the inherited m_type.
        setType(dataType);
        m_dataType = dataType;
  }

}
