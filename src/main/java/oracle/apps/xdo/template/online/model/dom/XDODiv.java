/*
 * Element node built by XDONodeFactory for sequence id 948 and dispatched to visitors through its
 * nested Visitor interface.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDODiv extends XDOElement{
    public interface Visitor {
        public void visit(XDODiv element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    /**
     * Protected: only same-package code or subclasses can construct it.
     */
    protected XDODiv(XDODocument doc, String ns, String qname){
        super(doc, ns, qname);
    }
}
