package oracle.apps.xdo.template.online.model.util;

import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * This class deals with shared aspects of the modelling of a flat table or list data source
 */
public class XslTableModeler extends XslHypercubeModeler {
    // sLog is used for logging.
    protected static Logger sLog = XDOLoggerManager.getLogger(
            "oracle.xdo.template.online.model.util");

    /**
     * Constructs a table modeller object
     * @param modelContext - the modeler context
     * @param xslDoc - the xsl document
     * @param mgr - the model state manager
     */  
    protected XslTableModeler(XslModelContext modelContext, XMLDocument xslDoc, XDOModelStateManager mgr) {
        // A flat table is modelled entirely by the hypercube modeler. This class only makes column
        // width generation a no-op, so tables get no width settings.
        super(modelContext, xslDoc, mgr);
    }
    
    /**
     * Column widths are not generated for tables.
     * @param table main table to generate widths for
     */
    void generateColumnWidths(Element table) {}
}
