/*
 * Element node built by XDONodeFactory for sequence id 52 and dispatched through its nested
 * Visitor interface.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOGrid extends XDOElement {
    public interface Visitor {
        public void visit(XDOGrid element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOGrid(XDODocument doc, String ns, String qname){
        super(doc, ns, qname);
    }
}
