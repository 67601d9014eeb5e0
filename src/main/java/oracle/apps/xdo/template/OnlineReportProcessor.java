/*
 * Keeps one lazily created instance that holds an XDOReportProcessFactoryImpl and passes report
 * engine and report context creation on to it. Callers get the instance through instance() and
 * never construct it themselves.
 */
package oracle.apps.xdo.template;

import java.util.Map;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.engine.impl.XDOReportProcessFactoryImpl;
import oracle.apps.xdo.template.online.engine.util.XDOReportProcessFactory;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;

public class OnlineReportProcessor
{
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template");

  private static OnlineReportProcessor   sBuilderHelper       = null;

  private XDOReportProcessFactory        mFactory             = null;

  private OnlineReportProcessor()
  {
    mFactory = new XDOReportProcessFactoryImpl();
    if (mFactory == null)
    {
      sLog.severe("Creation of XDOReportProcessFactory failed!");
    }
  }

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static OnlineReportProcessor instance()
  {
    if (sBuilderHelper == null)
    {
      sBuilderHelper = new OnlineReportProcessor();
    }
    return sBuilderHelper;
  }

  public XDOReportEngine createReportEngine(XDOReportContext ctx) throws XDOEngineException
  {
    return mFactory.createReportEngine(ctx);
  }

  public XDOReportContext createReportContext(String ctxName)
  {
    return mFactory.createReportContext(ctxName);
  }

  public XDOReportContext createReportContext(String ctxName,
  Map<XDOReportContext.ParamKey, String> params)
  {
    // This overload passes 0 as the third argument to the factory's three-argument
    // createReportContext.
    return mFactory.createReportContext(ctxName, params,
    0);
  }

  public XDOReportContext createReportContext(String ctxName, int srcType)
  {
    // srcType is passed to the factory unchanged.
    return mFactory.createReportContext(ctxName, srcType);
  }
}
