/*
 * Contract for a value resolved per report request and context, with the "${" and "}" markers that
 * delimit bound data references.
 */
package oracle.apps.xdo.servlet.data;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;

public interface BoundValue
{
  public static final String BIND_DATA_PREFIX = "${";
  public static final String BIND_DATA_SUFFIX = "}";
  
  // getting the value
  public Object getValue(ReportRequest request, ReportContext context,
                         int num) throws DataException ;

    
  
}
