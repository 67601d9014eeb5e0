/*
 * Report task for HTML output; construction is left to XDOAbstractReportTask, and both the output
 * type and the task type are reported as HTML.
 */
package oracle.apps.xdo.template.online.engine.impl;

import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.engine.api.XDOReportTask;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;

public class XDOHtmlReportTask extends XDOAbstractReportTask
{
  public XDOHtmlReportTask( XDOReportEngine rEngine )
  {
    super( rEngine );
  }



  @Override
  public XDOReportContext.OutputType getReportOutputType( )
  {
    return ( XDOReportContext.HTML );
  }

  public XDOReportTask.Type getTaskType( )
  {
    return ( XDOReportTask.Type.HTML );
  }

}
