/*
 * Element node XDONodeFactory builds for sequence id 912, reaching visitors through the nested
 * Visitor interface.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;

public class XDOItalic extends XDOElement {
    public interface Visitor {
        public void visit(XDOItalic element);
    }

    @Override
    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

	/**
	 * Protected: only same-package code or subclasses can construct it.
	 */
	protected XDOItalic(XDODocument doc, String ns, String qname){
		super(doc, ns, qname);
	}
}
