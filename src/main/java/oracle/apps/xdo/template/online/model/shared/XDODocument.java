/*
 * A parser document holding the shared XSL or XSL-FO nodes, carrying the model state manager given
 * at construction and an optional user object. Visitors reach it through accept, which casts the
 * generic visitor to XDODocument.Visitor and passes the document itself. A static table maps DOM
 * node-type codes to their constant names for log messages. Node creation goes through
 * createNodeFromType, which lets element, text, attribute and comment nodes through quietly and
 * logs a warning for any other type before still delegating to the parser.
 */
package oracle.apps.xdo.template.online.model.shared;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This is a customized XMLDocument which used for hold either XSL or XSL-FO shared document nodes
 */
public class XDODocument extends XMLDocument implements XDONodeInterface {

    public interface Visitor {
        public void visit(Document doc);
    }

    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.shared");

    private Object mObj;

    /**
     * Package-private depth reported by getNodeLevel; 0 unless code in this package changes it.
     */
    int mLevel = 0;

    public int getNodeLevel() {
        return mLevel;
    }

    public Object getUserObject() {
        return mObj;
    }

    public void setUserObject(Object obj) {
        mObj = obj;
    }

    /**
     * Overload used by generic walkers; the cast throws ClassCastException if the visitor does not
     * implement XDODocument.Visitor.
     */
    public void accept(XDOVisitor vs) {
        accept((Visitor)vs);
    }

    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    IModelStateManager mMdl;

    public IModelStateManager getModelStateManager() {
        return mMdl;
    }

    public XDODocument(IModelStateManager mdl) {
        mMdl = mdl;
        // Fills the static name table used by getNodeTypeName; each construction puts the same
        // keys and values again.
        initNodeTypeMap();

    }

    /**
     * Keys are boxed Short node-type codes, values the matching Node constant names; shared by all
     * instances.
     */
    private static Map sNodeTypeMap = new HashMap();

    private static void initNodeTypeMap() {
        sNodeTypeMap.put(new Short(Node.ELEMENT_NODE),
                         "ELEMENT_NODE");
        sNodeTypeMap.put(new Short(Node.ATTRIBUTE_NODE),
                         "ATTRIBUTE_NODE");
        sNodeTypeMap.put(new Short(Node.TEXT_NODE),
                         "TEXT_NODE");
        sNodeTypeMap.put(new Short(Node.CDATA_SECTION_NODE),
                         "CDATA_SECTION_NODE");
        sNodeTypeMap.put(new Short(Node.ENTITY_REFERENCE_NODE),
                         "ENTITY_REFERENCE_NODE");
        sNodeTypeMap.put(new Short(Node.ENTITY_NODE),
                         "ENTITY_NODE");
        sNodeTypeMap.put(new Short(Node.PROCESSING_INSTRUCTION_NODE),
                         "PROCESSING_INSTRUCTION_NODE");
        sNodeTypeMap.put(new Short(Node.COMMENT_NODE),
                         "COMMENT_NODE");
        sNodeTypeMap.put(new Short(Node.DOCUMENT_NODE),
                         "DOCUMENT_NODE");
        sNodeTypeMap.put(new Short(Node.DOCUMENT_TYPE_NODE),
                         "DOCUMENT_TYPE_NODE");
        sNodeTypeMap.put(new Short(Node.DOCUMENT_FRAGMENT_NODE),
                         "DOCUMENT_FRAGMENT_NODE");
        sNodeTypeMap.put(new Short(Node.NOTATION_NODE),
                         "NOTATION_NODE");
    }

    public static String getNodeTypeName(short nodeType) {
        // Boxes the code so it equals the Short keys; for example Node.TEXT_NODE (3) yields
        // "TEXT_NODE", while an unlisted code returns null after a warning.
        String tyName = (String)sNodeTypeMap.get(new Short(nodeType));
        if (tyName == null || tyName.length() == 0) {
            sLog.warning("Unsupported node type: " + nodeType);
        }
        return tyName;
    }

    /**
     * s and s1 are passed through unchanged to the parser's own factory method in every branch.
     */
    public XMLNode createNodeFromType(short type, String s, String s1) {
        switch (type) {

        case Node.ELEMENT_NODE:
            return super.createNodeFromType(type, s, s1);
        case Node.TEXT_NODE:
            return super.createNodeFromType(type, s, s1);
        case Node.ATTRIBUTE_NODE:
            return super.createNodeFromType(type, s, s1);
        case Node.COMMENT_NODE:
            return super.createNodeFromType(type, s, s1);
        case Node.DOCUMENT_NODE: // Document NOT supported
        case Node.DOCUMENT_FRAGMENT_NODE: // DocumentFragment NOT supported
        case Node.CDATA_SECTION_NODE: // CDATA section is NOT supported
        case Node.ENTITY_REFERENCE_NODE: // Entity reference is NOT supported
        case Node.ENTITY_NODE: // Entity is NOT supported
        
        //Not supported 
        case Node.PROCESSING_INSTRUCTION_NODE:
        case Node.DOCUMENT_TYPE_NODE:
        case Node.NOTATION_NODE:

        // The types listed above fall through here along with unlisted ones; the warning names the
        // type, but the parser's node is still created and returned.
        default:
            sLog.warning("Unexpected node type: " + getNodeTypeName(type));
            return super.createNodeFromType(type, s, s1);
        }
    }

}
