/*
 * A typed XslNode with no extra behaviour; the protected constructor forwards the document,
 * namespace URI and qualified name unchanged to XslNode.
 */
package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 * This class represents the xsl:for-each-group element.
 * 
 */
public class XslForEachGroup extends XslNode {
    protected XslForEachGroup(final XDODocument doc,
                              final String namespaceURI, final String qName) {
        super(doc, namespaceURI, qName);
    }
}
