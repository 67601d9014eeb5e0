/*
 * XslNodeFactory uses this class for the stylesheet root; the constructor adds no behaviour beyond
 * forwarding its three arguments to XslNode.
 */
package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 * This class represents the xsl:stylesheet.
 * 
 */
public class XslStylesheet extends XslNode {
    protected XslStylesheet(final XDODocument doc, final String namespaceURI,
                            final String qName) {
        super(doc, namespaceURI, qName);
    }
}
