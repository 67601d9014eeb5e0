/*
 * Element node built for sequence id 914 in XDONodeFactory, reaching visitors through its own
 * nested Visitor interface.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOFont extends XDOElement {
    public interface Visitor {
        public void visit(XDOFont element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

	/**
	 * Protected: only same-package code or subclasses can construct it.
	 */
	protected XDOFont(XDODocument doc, String ns, String qname){
		super(doc, ns, qname);
	}
}
