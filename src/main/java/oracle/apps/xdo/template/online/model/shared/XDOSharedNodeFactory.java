/*
 * Builds the shared result elements for the XSL-FO document. setModelStateManager must run first,
 * since it caches the manager's XSL-FO document that every created element is given. createElement
 * maps a name to its Elem.Type, picks a subclass by the type's sequence id and logs the outcome;
 * createElementWithChildText adds an optional text child on top.
 */
package oracle.apps.xdo.template.online.model.shared;

import oracle.apps.xdo.template.online.model.api.Elem;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.util.IResultNodeFactory;

import org.w3c.dom.Node;

public class XDOSharedNodeFactory implements Elem, IResultNodeFactory {

    IModelStateManager mMdl;
    XDODocument mXslfoDoc;

    public void setModelStateManager(IModelStateManager mdl) {
        mMdl = mdl;
        // The document is cached here, and later createElement calls use this cached value instead
        // of asking the manager again.
        mXslfoDoc = mdl.getXslfoDocumentNode();
    }

    public XDODocument getDocumentNode() {
        return mXslfoDoc;
    }

    public Elem.Type getType(String elemName) {
        return (Elem.Type)Elem.mMap.get(elemName);
    }

    /**
     * Logging pass-through: a null element gets a warning, otherwise its name is logged at finer
     * level; the argument is returned unchanged.
     */
    private XDOElement getElement(XDOElement elem) {
        if (elem == null) {
            sLog.warning("Constructing shared element failed!");
        } else {
            sLog.finer("Shared element name: " + elem.getNodeName());
        }
        return elem;
    }

    public XDOElement createElement(String name) {
        // The name must be present in Elem.mMap, since the switch reads type.getSeqId() directly.
        Elem.Type type = getType(name);


        // Element sequence ids of the shared result nodes
        switch (type.getSeqId()) {
        // Example: a name whose type has sequence id 212 becomes an XDODataValues given mXslfoDoc
        // and a null namespace.
        case 212:
            return getElement(new XDODataValues(mXslfoDoc, null, name));
        case 208:
            return getElement(new XDOColLabels(mXslfoDoc, null, name));
        case 310:
            return getElement(new XDODataLabel(mXslfoDoc, null, name));
        case 210:
            return getElement(new XDORowLabels(mXslfoDoc, null, name));
        case 214:
            return getElement(new XDORowData(mXslfoDoc, null, name));
        case 312:
            return getElement(new XDODataCell(mXslfoDoc, null, name));
        // Any other id, such as one for a non-shared node, is logged as severe and yields null.
        default:
            sLog.severe("Node " + name + " is not a shared result node.");
            return null;
        }
    }

    /**
     * Create an XDOElement node with a text node as childText
     * @param elemName
     * @param childText
     * @return Newly created element
     */
    public XDOElement createElementWithChildText(String elemName, String childText) {
        XDOElement elem = createElement(elemName);

        mXslfoDoc.adoptNode(elem);
        // The text node is created even when childText is null, but it is appended only if
        // childText is non-null, so a null gives an element with no children.
        Node textNode = mXslfoDoc.createTextNode(childText);
        mXslfoDoc.adoptNode(textNode);

        if (childText != null) {
            elem.appendChild(textNode);
        }
        return elem;
    }

    public XDOSharedNodeFactory() {
    }
}
