package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.shared.XDODocument;

/**
 * This class represents the xsl:for-each element.
 * 
 */
public class XslForEach extends XslNode {
    protected XslForEach(final XDODocument doc, final String namespaceURI,
                         final String qName) {
        super(doc, namespaceURI, qName);
    }

    /**
     * Callback taking the concrete XslForEach, so implementers handle for-each elements without
     * casting from XslNode.
     */
    public interface Visitor {
        /**
         * Visits an element.
         *
         * @param element the element which is visited.
         */
            public void visit(final XslForEach element);
    }
}
