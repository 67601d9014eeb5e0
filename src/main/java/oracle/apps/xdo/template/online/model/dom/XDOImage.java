/*
 * Element node built for sequence id 88, distinct from XDOIMG, with dispatch through its own
 * nested Visitor.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOImage extends XDOElement {
    public interface Visitor {
        public void visit(XDOImage element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

	protected XDOImage(XDODocument doc, String ns, String qname){
		super(doc, ns, qname);
	}
}
