/*
 * Element node XDONodeFactory builds for sequence id 847; accept routes it to the nested Visitor's
 * visit method.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOField extends XDOElement {
    public interface Visitor {
        public void visit(XDOField element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOField(XDODocument doc, String ns, String  qname) {
        super(doc, ns, qname);
    }
}
