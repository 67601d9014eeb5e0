/*
 * Shared result element joined to the visitor walk: accept casts the generic visitor to
 * XDODataValues.Visitor and calls visit with itself. An XDOEngineException thrown by the visit is
 * logged as a warning with its message only, so engine errors never propagate out of accept.
 */
package oracle.apps.xdo.template.online.model.shared;

import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDODataValues extends XDOElement {


    public interface Visitor {
        public void visit(XDODataValues dataValuesElem)
                    throws XDOEngineException;
    }

    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model");

    public void accept(XDOVisitor visitor) {
        try {
            ((Visitor)visitor).visit(this);
        }
        catch (XDOEngineException xee) {
            sLog.warning(xee.getMessage());
        }
    }

    public XDODataValues(XDODocument doc, String namespace, String qname) {
        super(doc, namespace, qname);
    }


}
