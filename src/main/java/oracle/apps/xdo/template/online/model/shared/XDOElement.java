/*
 * A parser element that the shared model builds on: each instance carries a sequence id, an
 * optional user object, and sort and filter settings that other code sets and reads back through
 * plain accessors. Subclasses override accept to cast the visitor to their own nested Visitor;
 * this base version casts to XDOElement.Visitor. getType resolves an element name to an Elem.Type
 * through the shared Elem.mMap.
 */
package oracle.apps.xdo.template.online.model.shared;

import oracle.apps.xdo.template.online.model.api.Elem;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;
import oracle.xml.parser.v2.XMLElement;

/**
 * This is a customized XMLElement which used for hold either XSL or XSL-FO shared element nodes
 */
public class XDOElement extends XMLElement
                        implements XDONodeInterface, Elem {


    public interface Visitor {
        public void visit(XDOElement elem);
    }

    private Object mObj;
    
    /**
     * Stays 0 for elements made with the three-argument constructor; only the four-argument
     * constructor sets it.
     */
    private int mSeqId = 0;

    public static final int DOM_TYPE = 1000;
    public static final int XSL_TYPE = 2000;
    public static final int FO_TYPE = 3000;

    /**
     * Looks up the given name in Elem.mMap rather than this element's own tag, and casts the
     * result to Elem.Type.
     */
    public Elem.Type getType(String elemName) {
        return (Elem.Type)Elem.mMap.get(elemName);
    }


    public int getSeqId() {
        return mSeqId;
    }

    public void accept(XDOVisitor visitor) {
        ((Visitor)visitor).visit(this);
    }

    /**
     * Package-private, so code in this package may set it; 0 otherwise.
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

    public XDOElement(XDODocument doc, String namespace, String qname) {
        super(doc, namespace, qname);
    }

    public XDOElement(XDODocument doc, String namespace, String qname, int seqId) {
        super(doc, namespace, qname);
        mSeqId = seqId;
    }


    /**
     * Sort elements
     */
    private String mSortField = null;
    /**
     * Sort settings are stored as given, with no checks, and stay null until set.
     */
    public void setSortField(String field) {
        mSortField = field;
    }

    private String mSortDirection = null;
    public void setSortDirection(String direction) {
        mSortDirection = direction;
    }

    private String mSortType = null;
    public void setSortType(String type) {
        mSortType = type;
    }

    /**
     * Filter elements
     */
    private String mPredicate = null;
    /**
     * Stored as given; getPredicate returns null until set.
     */
    public void setPredicate(String predicate) {
        mPredicate = predicate;
    }

    public String getPredicate() {
        return mPredicate;
    }


    public String getSortField() {
        return mSortField;
    }

    public String getSortDirection() {
        return mSortDirection;
    }

    public String getSortType() {
        return mSortType;
    }


    /**
     * Returns the tag name, so logs and debug output show the element by name.
     */
    public String toString() {
        return super.getTagName();
    }

}
