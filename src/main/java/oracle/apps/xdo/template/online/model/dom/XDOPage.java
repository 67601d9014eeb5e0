package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOPage extends XDOElement {
    public interface Visitor {
        public void visit(XDOPage element);
    }

    /**
     * The visitor must implement XDOPage.Visitor; otherwise this cast throws ClassCastException.
     */
    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOPage(XDODocument doc, String ns, String  qname){
        super(doc, ns, qname);
    }
}
