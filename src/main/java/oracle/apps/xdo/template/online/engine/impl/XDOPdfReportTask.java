/*
 * Report task whose report output type and task type are both PDF; all processing is left to
 * XDOAbstractReportTask with the given engine.
 */
package oracle.apps.xdo.template.online.engine.impl;

import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.engine.api.XDOReportTask;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;

public class XDOPdfReportTask
  extends XDOAbstractReportTask
{
  public XDOPdfReportTask(XDOReportEngine engine)
  {
    super(engine);
  }

  @Override
  public XDOReportContext.OutputType getReportOutputType()
  {
    return XDOReportContext.PDF;
  }

  public XDOReportTask.Type getTaskType()
  {
    return XDOReportTask.Type.PDF;
  }
}
