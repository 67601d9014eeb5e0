/*
 * Plain element subclass with a public constructor that only forwards the document, namespace URI
 * and tag name to XDOElement.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;

public class XDODataSet extends XDOElement {
	public XDODataSet(XDODocument ownerDoc, String uri, String tagName) {
		super(ownerDoc, uri, tagName);
	}
}
