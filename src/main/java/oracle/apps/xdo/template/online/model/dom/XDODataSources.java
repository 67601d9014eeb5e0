/*
 * Element subclass without extra state or visitor dispatch; its protected constructor just
 * forwards to XDOElement.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;

public class XDODataSources extends XDOElement {
	protected XDODataSources(XDODocument doc, String ns, String qname){
		super(doc, ns, qname);
	}
}
