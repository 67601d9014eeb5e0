/*
 * Element node XDONodeFactory builds for sequence id 50; it sets pagePosition="first" when the
 * requested name is ReportHeader.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOHeader extends XDOElement {
    public interface Visitor {
        public void visit(XDOHeader element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOHeader(XDODocument doc, String ns, String qname){
        super(doc, ns, qname);
    }
}
