/*
 * Adds no fields or methods to XslNode; its protected constructor forwards the document, namespace
 * URI and qualified name as given.
 */
package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 * This class represents the xsl:text element.
 * 
 */
public class XslText extends XslNode {
    protected XslText(final XDODocument doc, final String namespaceURI,
                      final String qName) {
        super(doc, namespaceURI, qName);
    }
}
