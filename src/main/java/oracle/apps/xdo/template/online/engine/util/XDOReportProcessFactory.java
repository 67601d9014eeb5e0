package oracle.apps.xdo.template.online.engine.util;

import java.util.Map;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;

/**
 *  XDOReportProcessFactory is to support the needs to
 *  creating report process infrastructure objects, e.g. report context, report engine etc.
 */
public interface XDOReportProcessFactory {
    /**
     * Builds the engine for an existing report context; it may throw XDOEngineException.
     */
    public XDOReportEngine  createReportEngine(XDOReportContext srcContext) throws XDOEngineException ;
    public XDOReportContext createReportContext(String resourceId, Map params);
    public XDOReportContext createReportContext(String resourceId);
    public XDOReportContext createReportContext(String resourceId, int rptDocType);
    /**
     * Overloads let callers omit parameters or document type. This form keys parameters by
     * XDOReportContext.ParamKey.
     */
    public XDOReportContext createReportContext(String resourceId, Map<XDOReportContext.ParamKey,String> params, int rptDocType);
}
