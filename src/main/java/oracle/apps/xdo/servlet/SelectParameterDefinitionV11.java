package oracle.apps.xdo.servlet;

import java.util.HashSet;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.ValueSet;

/**
 * Select parameter definition which uses a
 * oracle.apps.xdo.servlet.data.server.ValueSet to get label/value pairs.
 */
public class SelectParameterDefinitionV11 extends SelectParameterDefinition
{

  /**
   * the ValueSet ID of a ValueSet saved in the Context
   */
  protected String m_valueSetId;

  /**
   * Get the labels from the ValueSet associated with this LOV parameter
   * @param request the report request
   * @param ctx the report context
   * @return the labels of the ValueSet
   */
  public String[] getLabels(ReportRequest request,
                            ReportContext ctx) 
    throws DataException
  {
    ValueSet vs = ctx.getValueSet(m_valueSetId, request);
    if( vs == null )
      throw new DataException("Value set does not exist: "+m_valueSetId);
    
    return vs.getLabels();
  }

  /**
   * Set the ValueSet id
   */
  public void setValueSetId(String id)
  {
    m_valueSetId = id;
  }

  /**
   * Get the values from the ValueSet associated with this LOV parameter
   * and store them in the user context.
   * @param request the report request
   * @param ctx the report context
   * @return the values of the ValueSet
   */
  public String[] getValues(ReportRequest request,
                            ReportContext ctx) 
    throws DataException
  {
    ValueSet vs = ctx.getValueSet(m_valueSetId, request);
    if( vs == null )
      throw new DataException("Value set does not exist: "+m_valueSetId);
    
    String values[] = vs.getValues();
   	// This runs on every call, so the list is recorded whenever getValue builds the parameter.
   	addLOVToUserContext(request, values);
   return values;
  }

  /**
   * Stores the list of values and its first value in the user context,
   * keyed by report path and parameter name.
   */
    private void addLOVToUserContext(ReportRequest request, String [] values) {
        UserContext userContext = request.getUserContext();
        // Nothing is stored when there is no user context or the value set is null or empty.
        if (userContext != null && values != null && values.length > 0) {
            // The set drops duplicates and keeps no order, so the first value is stored
            // separately.
            HashSet lov = new HashSet();
            for (int i=0; i<values.length;i++) {
                lov.add(values[i]);
            }
            // With an All option, "*" joins the allowed values and is stored as the first value
            // instead of values[0].
            if (m_hasAll) {
                lov.add("*");
                userContext.setLOVFirstValue(request.getReportAbsPath(), m_name, "*");
            } else {
                userContext.setLOVFirstValue(request.getReportAbsPath(), m_name, values[0]);
            }
            userContext.setLOV(request.getReportAbsPath(), m_name, lov);
        }
    }
    
  /**
   * Builds a SelectParameter from this definition.
   * @param request the report request
   * @param ctx the report context
   * @return the select parameter with its labels, values and default value
   */
  public Parameter getValue(ReportRequest request,
                            ReportContext ctx) 
    throws DataException
  {
      SelectParameter p = new SelectParameter();
      p.setName(m_name);
      p.setSubmitOnChange(m_submitOnChange);
      p.m_hasAll = m_hasAll;
      p.m_prompt = getPrompt(request,ctx);
      // Labels and values come from two separate value-set lookups. Only getValues records the
      // list in the user context.
      p.m_labels = getLabels(request, ctx);
      p.m_values = getValues(request, ctx);
      // The default is read from the context under the parameter name, not taken from the value
      // set.
      p.m_defaultValue = ctx.getString(m_name, request);
      p.m_dataType = m_type;
      p.m_isVisible = m_visible;
      p.m_isMultiple = m_isMultiple;
      return p;
  }

}
