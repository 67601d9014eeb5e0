package oracle.apps.xdo.template.online.model.util;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * This class deals with shared aspects of the presentation of a rendered flat table
 * or list data source
 */
public abstract class XslTablePresenter extends XDOXslPresenter {
    /**
     * Presenter Constructor
     */
    protected XslTablePresenter(XslTableModeler modeler, XDOXslPresenter.XslContextType xslContext) {
        // Requires a table modeler. Unlike the hypercube presenter, this presenter caches no level
        // or measure counts.
        super(modeler, xslContext);
    }

    /**
     * Table specific presenter column grouper
     * @param majyMigPath mm path
     * @param width column width
     * @return <col> element or null if inapplicable
     */
    protected abstract Element makeColumnGroup(String majyMigPath, String width); 
    /**
     * After modelling is complete, this method actually spits out the xsl
     */
    public abstract XMLDocument generateXsl(String outputFile, XMLDocument affiliate);
}
