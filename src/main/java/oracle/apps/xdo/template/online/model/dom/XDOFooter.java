/*
 * Element node XDONodeFactory builds for sequence id 51; it adds pagePosition="last" when the
 * requested name is ReportFooter.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOFooter extends XDOElement {
    public interface Visitor {
        public void visit(XDOFooter element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    protected XDOFooter(XDODocument doc, String ns, String qname){
        super(doc, ns, qname);
    }
}
