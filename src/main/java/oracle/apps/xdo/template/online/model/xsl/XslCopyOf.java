/*
 * Adds nothing to XslNode; its protected constructor passes the document, namespace URI and
 * qualified name straight to the superclass.
 */
package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 * This class represents the xsl:copy-of element.
 * 
 */
public class XslCopyOf extends XslNode {
    protected XslCopyOf(final XDODocument doc, final String namespaceURI,
                        final String qName) {
        super(doc, namespaceURI, qName);
    }
}
