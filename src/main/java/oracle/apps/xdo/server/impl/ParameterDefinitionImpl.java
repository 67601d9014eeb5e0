/*
 * Pairs a servlet-side parameter definition with its report, so the server API can ask whether a
 * parameter takes several values and which values it may take. Only select definitions carry
 * values: other kinds report single-valued and yield an empty array. The value lookup needs the
 * report's context and a request, and builds a request for the report's path when the caller
 * passes none.
 */
package oracle.apps.xdo.server.impl;

import oracle.apps.xdo.server.ParameterDefinition;
import oracle.apps.xdo.server.ReportRequest;
import oracle.apps.xdo.server.ServerException;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.SelectParameterDefinition;
import oracle.apps.xdo.servlet.data.DataException;

public class ParameterDefinitionImpl implements ParameterDefinition
{
  protected oracle.apps.xdo.servlet.ParameterDefinition m_def;
  protected Report m_report;
  
  protected ParameterDefinitionImpl(oracle.apps.xdo.servlet.ParameterDefinition definition,
                                    Report report)
  {
    m_def    = definition;
    m_report = report;
  }

          
  public String getName()
  {
    return m_def.getName();   
  }
  
            
  public boolean isMultiValued()
  {
    if (m_def instanceof SelectParameterDefinition)
    {
        SelectParameterDefinition sp =
            (SelectParameterDefinition)m_def; 
        return sp.isMultiple();
    }
    return false;
  }
    
  
  public String[] getAvailableValues(ReportRequest request) 
      throws ServerException
  {
        
    if (m_def instanceof SelectParameterDefinition)
    {
      // Get values only for select parameters
      if (request == null)
      {
          // A null request is replaced by a new one carrying only this report's path and empty
          // parameter and attribute maps.
          request = (ReportRequest)
            new ReportRequestImpl(m_report.getReportAbsPath());
      }
        
      SelectParameterDefinition sp =
          (SelectParameterDefinition)m_def; 

      try
      {
          // A caller-supplied request must also be a servlet ReportRequest, or the cast throws
          // ClassCastException; DataException from the lookup is wrapped in ServerException.
          return sp.getValues((oracle.apps.xdo.servlet.ReportRequest)
                              request, m_report.getReportContext() );
      }
      catch (DataException e)
      {
          throw new ServerException(e);
      }

    }
    else
    {
      // An empty array rather than null, so callers can loop over the result without a null check.
      return new String[0];
    }
    
  }  


}
