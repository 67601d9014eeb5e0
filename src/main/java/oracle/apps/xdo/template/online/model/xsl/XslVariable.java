/*
 * XslNodeFactory creates this class for variable elements; the constructor adds nothing beyond
 * passing its three arguments up to XslNode.
 */
package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 * This class represents the xsl:variable element.
 * 
 */
public class XslVariable extends XslNode {
    protected XslVariable(final XDODocument doc, final String namespaceURI,
                          final String qName) {
        super(doc, namespaceURI, qName);
    }
}
