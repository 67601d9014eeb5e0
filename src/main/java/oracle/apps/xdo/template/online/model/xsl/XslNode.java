package oracle.apps.xdo.template.online.model.xsl;

import oracle.apps.xdo.template.online.model.api.Xsl;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;

/**
 * This class is the base class for all the XSL element types of XSL-FO
 * elements.
 * 
 */
public class XslNode extends XDOElement implements Xsl {
    /**
     * Shared parent of the XSL element classes. Each subclass only fixes the Java type the factory
     * returns.
     */
    protected XslNode(final XDODocument doc, final String namespaceURI,
                      final String qName) {
        super(doc, namespaceURI, qName);
    }
}
