/*
 * Comment node that takes part in the XDO node interface: it carries a level and a user object,
 * and accept ignores visitors entirely.
 */
package oracle.apps.xdo.template.online.model.dom;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.XDONodeInterface;
import oracle.apps.xdo.template.online.model.util.XDOVisitor;
import oracle.xml.parser.v2.XMLComment;

public class XDOComment extends XMLComment implements XDONodeInterface {
    int mLevel = 0;
    Object mObj;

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
     * Empty, so visitor traversals pass over comments without any callback.
     */
    public void accept(XDOVisitor visitor) {
        // no content
    }

    protected XDOComment(XDODocument doc){
        super(doc);
    }
}
