/*
 * A TEMPLATE report task whose start does nothing and whose output type is null, so callers must
 * handle a null output type.
 */
package oracle.apps.xdo.template.online.engine.impl;

import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.engine.api.XDOReportTask;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;

public class XDOTemplateTask extends XDOAbstractReportTask {

    public XDOTemplateTask(XDOReportEngine owner) {
        super(owner);
    }

    public XDOReportTask.Type getTaskType() {
        return XDOReportTask.Type.TEMPLATE;
    }

    @Override
    public XDOReportContext.OutputType getReportOutputType() {
        return null;
    }

    @Override
    public void start() {
        // no-op
    }
}
