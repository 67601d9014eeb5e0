/*
 * Shared result element whose accept casts the visitor to XDODataLabel.Visitor and calls visit
 * with itself; a visitor lacking that interface causes ClassCastException.
 */
package oracle.apps.xdo.template.online.model.shared;

import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDODataLabel extends XDOElement {
    public interface Visitor {
        public void visit(XDODataLabel dataLabelElem);
    }

    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    public XDODataLabel(XDODocument doc, String namespace, String qname) {
        super(doc, namespace, qname);
    }

}
