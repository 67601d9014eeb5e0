/*
 * Factory that returns a report engine and report contexts. Each createReportContext overload
 * builds an XDOReportContextImpl, using null when no parameter map is given and 0 when no source
 * type is given.
 */
package oracle.apps.xdo.template.online.engine.impl;

import java.util.Map;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.engine.util.XDOReportProcessFactory;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.apps.xdo.template.online.model.util.XDOReportContextImpl;

public class XDOReportProcessFactoryImpl
  implements XDOReportProcessFactory
{
  /**
   * Returns a new factory on each call, not a shared one.
   */
  public static XDOReportProcessFactory createReportProcessFactory()
  {
    return new XDOReportProcessFactoryImpl();
  }

  public XDOReportEngine createReportEngine(XDOReportContext ctx)
    throws XDOEngineException
  {
    return new XDOReportEngineImpl(ctx);
  }

  /**
   * Untyped map form; the map is passed through with source type 0.
   */
  public XDOReportContext createReportContext(String rdfName, Map param)
  {
    return new XDOReportContextImpl(rdfName, param, 0);
  }

  public XDOReportContext createReportContext(String rdfName)
  {
    return new XDOReportContextImpl(rdfName, null, 0);
  }

  public XDOReportContext createReportContext(String rdfName, int sourceType)
  {
    return new XDOReportContextImpl(rdfName, null, sourceType);
  }

  /**
   * The only overload that takes both a typed parameter map and a source type.
   */
  public XDOReportContext createReportContext(String rdfName, Map<XDOReportContext.ParamKey, String> param, int sourceType)
  {
    return new XDOReportContextImpl(rdfName, param, sourceType);
  }

  public XDOReportProcessFactory instance()
  {
    return null;
  }
}
