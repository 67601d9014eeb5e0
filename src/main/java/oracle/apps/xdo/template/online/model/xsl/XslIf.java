/*
 * XslNodeFactory creates this class for two separate type ids; the constructor only forwards its
 * three arguments to XslNode.
 */
package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 * This class represents the xsl:if element.
 * 
 */
public class XslIf extends XslNode {
    protected XslIf(final XDODocument doc, final String namespaceURI,
                    final String qName) {
        super(doc, namespaceURI, qName);
    }
}
