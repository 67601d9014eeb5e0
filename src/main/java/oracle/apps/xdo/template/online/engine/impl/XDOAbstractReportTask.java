/*
 * Base for report tasks that run as threads. It keeps the engine, a report context first taken
 * from that engine, and a DOM document, and exposes their details through getters. Preview and
 * save do nothing here, and subclasses decide the output type.
 */
package oracle.apps.xdo.template.online.engine.impl;

import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.engine.api.XDOReportTask;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;

import org.w3c.dom.Document;

public abstract class XDOAbstractReportTask extends Thread implements
  XDOReportTask
{
  Document mDocument;

  XDOReportEngine mEngine;

  XDOReportContext mCtx;

  protected XDOAbstractReportTask(XDOReportEngine engine)
  {
    mEngine = engine;
    // Later calls to setReportContext replace this context, and the name getters read whichever
    // context is current.
    mCtx = engine.getContext();
  }
  
  public Document getSourceDomTreeRoot()
  {
    return mDocument;
  }

  public void start()
  {
    super.start();
  }

  public void preview()
  {
  }

  public void save(String outputFilename)
  {
  }
  
  protected void setReportContext(XDOReportContext ctx)
  {
    mCtx=ctx;
  }
  
  public XDOReportContext getReportContext()
  {
    return mCtx;
  }
  
  public String getReportContextName()
  {
    return mCtx.toString();
  }
  
  public abstract XDOReportContext.OutputType getReportOutputType();
  
  public String getReportInstanceName()
  {
    return mCtx.getReportInstanceId();
  }
}
