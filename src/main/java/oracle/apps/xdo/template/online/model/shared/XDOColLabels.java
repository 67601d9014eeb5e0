/*
 * Shared result element that takes part in the visitor walk: accept casts the generic visitor to
 * this class's Visitor and calls back with itself, catching any XDOEngineException and printing
 * its stack trace.
 */
package oracle.apps.xdo.template.online.model.shared;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOColLabels extends XDOElement {

    public interface Visitor {
        public void visit(XDOColLabels colLabelsElem) throws XDOEngineException;
    }

    /**
     * The visitor must implement XDOColLabels.Visitor or the cast throws ClassCastException;
     * engine errors from visit never reach the caller.
     */
    public void accept(XDOVisitor visitor) {
        try {
            ((Visitor)visitor).visit(this);
        }
        catch (XDOEngineException xee) {
            xee.printStackTrace();
        }
    }

    public XDOColLabels(XDODocument doc, String namespace, String qname) {
        super(doc, namespace, qname);
    }


}
