/*
 * Iterates a DOM NodeList and returns each element wrapped as an XdoSAXMLContext that shares this
 * enumeration's environment table. The constructor rejects a null list, puts the cursor at zero
 * and caches the list length once. next and hasMore simply delegate to the Enumeration methods.
 */
package oracle.apps.xdo.security.naming;

import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * Implementation of JNDI {@link javax.naming.NamingEnumeration} 
 * interface for SAX parsed xml context. 
 */
public class XdoSAXMLEnumeration implements NamingEnumeration {

    private NodeList mNodeList = null;
    private int mCurrentPoint = 0;
    private int mLength = 0;
    private Hashtable mEnvironment = null;
    
    /**
     * The list is stored before the null check, but the exception stops construction, so no
     * enumeration over a null list is ever returned.
     */
    public XdoSAXMLEnumeration(Hashtable env, NodeList nl) throws NamingException {
        mNodeList = nl;
        mEnvironment = env;
        if ( nl == null ) {
            throw new NamingException("Invalid NamingEnumeration source NodeList: " + nl);
        }
        init();
    }
    
    /* Initialize */
    private void init() {
        mCurrentPoint = 0;
        // The length is cached once, so if the list grows later, hasMoreElements still stops at
        // the count read here.
        mLength = mNodeList.getLength();
    }

    public boolean hasMore() {
        return hasMoreElements();
    }
    
    public boolean hasMoreElements() {
        return mCurrentPoint < mLength;
    }
    
    public void close() {
        mNodeList = null;
    }

    public Object next() {
        return nextElement();
    }
    
    public Object nextElement() {
        // The cursor advances before the context is built, and every item must be an XMLElement or
        // the cast fails.
        XMLElement e = (XMLElement)mNodeList.item(mCurrentPoint++);
        XMLDocument doc = (XMLDocument)e.getOwnerDocument();
        return (new XdoSAXMLContext(doc, e, mEnvironment));
    }
}
