/*
 * XslNodeFactory instantiates this class for value-of elements; the constructor forwards its
 * document, namespace URI and qualified name to XslNode.
 */
package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 * This class represents the xsl:value-of element.
 * 
 */
public class XslValueOf extends XslNode {
    protected XslValueOf(final XDODocument doc, final String namespaceURI,
                         final String qName) {
        super(doc, namespaceURI, qName);
    }
}
