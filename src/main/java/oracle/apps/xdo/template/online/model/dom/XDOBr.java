/*
 * Element node XDONodeFactory builds for sequence id 930; it declares no fields and only adds
 * visitor dispatch.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOBr extends XDOElement {
    public interface Visitor {
        public void visit(XDOBr element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    /**
     * Protected: only same-package code or subclasses can construct it.
     */
    protected XDOBr(XDODocument doc, String ns, String qname){
        super(doc, ns, qname);
    }
}
