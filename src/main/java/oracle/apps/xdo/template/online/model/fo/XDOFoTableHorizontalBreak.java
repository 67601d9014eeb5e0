/*
 * Another FoNode subclass with no behaviour of its own; construction forwards the document,
 * namespace and qualified name unchanged to FoNode.
 */
package oracle.apps.xdo.template.online.model.fo;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

public class XDOFoTableHorizontalBreak extends FoNode {
    public XDOFoTableHorizontalBreak(XDODocument doc, String namespace,
    String qname) {
        super(doc, namespace, qname);
    }
}
