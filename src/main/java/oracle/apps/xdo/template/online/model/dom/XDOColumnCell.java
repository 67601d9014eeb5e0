/*
 * Cell subclass built for sequence id 837 that dispatches through its own Visitor rather than
 * XDOCell's.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOColumnCell extends XDOCell {
    public interface Visitor {
        public void visit(XDOColumnCell element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOColumnCell(XDODocument doc, String ns, String qname){
        super(doc, ns, qname);
    }
}
