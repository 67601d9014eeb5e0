/*
 * Element node built by XDONodeFactory for sequence ids 56 and 312; XDOHeaderCell and
 * XDOColumnCell extend it.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOCell extends XDOElement {
    public interface Visitor {
        public void visit(XDOCell element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

	protected XDOCell(XDODocument doc, String ns, String qname){
		super(doc, ns, qname);
	}
}
