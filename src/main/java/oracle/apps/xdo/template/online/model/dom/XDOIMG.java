/*
 * Element node XDONodeFactory builds for sequence id 72; it is separate from XDOImage, which id 88
 * produces.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOIMG extends XDOElement {
    public interface Visitor {
        public void visit(XDOIMG element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOIMG(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }
}
