/*
 * Serves a JNDI directory context over one element of a parsed XML document and resolves string
 * DNs to elements by walking child tags and attribute values. lookup wraps a named element in a
 * new context that shares the same document and the same environment table, so an environment
 * change made through one context is seen by all of them. bind, rebind and unbind edit the shared
 * DOM in place. Only the root context's close writes the document out, to the stream held in the
 * environment. The Name overloads and the other DirContext operations throw
 * OperationNotSupportedException.
 */
package oracle.apps.xdo.security.naming;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

import oracle.apps.xdo.security.XdoSAConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNodeList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of JNDI {@link javax.naming.directory.DirContext} over one element
 * of the principals XML document. A DN is read from right to left, starting at this
 * context's element: "dc=X" goes to the child elements named X, "cn=V" keeps those
 * whose attribute named by the environment's ENV_XML_CN_ATTR (default "username")
 * is V once the characters a DN name leaves out (, = * ? ( ) ') are dropped from it
 * (case-insensitively if none matches exactly). The root context (over the
 * document) writes the document on close to the OutputStream the environment holds
 * under "xdo.xmlponline.xdosa-file-os".
 */
public class XdoSAXMLContext implements DirContext {

    /**
     * The document is shared by every context derived from the root, and mElement equals it only
     * in the root, which close tests.
     */
    private XMLDocument mDocument;
    private XMLElement mElement;
    /**
     * The table is held by reference and passed to the contexts made by lookup and to search
     * results, so edits through addToEnvironment reach all of them.
     */
    private Hashtable mEnvironment;

    public XdoSAXMLContext(XMLDocument doc, XMLElement e, Hashtable env) {
        mDocument = doc;
        mElement = e;
        mEnvironment = env;
    }

    /** The elements the DN names, in document order. */
    private List resolve(String dn, String cnAttr) throws NamingException {
        // The set starts as this context's element, and each RDN replaces the set with the
        // elements it selects.
        List current = new ArrayList();
        current.add(mElement);
        // The DN is split at every comma, so a value that holds a comma cannot be named. The
        // rightmost RDN is applied first: "cn=alice,dc=users" takes the children named users, then
        // keeps those whose cn attribute is alice.
        String[] rdns = dn.split(",");
        for (int i = rdns.length - 1; i >= 0; i--) {
            String rdn = rdns[i].trim();
            // Empty pieces, such as the one after a trailing comma in "dc=users,", are skipped.
            if (rdn.length() == 0)
                continue;
            int eq = rdn.indexOf('=');
            // An RDN without '=' gets an empty type and is rejected below, because eq = -1 would
            // make the whole RDN the value.
            String type = eq < 0 ? "" : rdn.substring(0, eq).trim();
            String value = rdn.substring(eq + 1).trim();
            List next = new ArrayList();
            if ("dc".equalsIgnoreCase(type)) {
                for (int j = 0; j < current.size(); j++) {
                    // Only direct children are taken, not deeper descendants.
                    NodeList nl = ((XMLElement) current.get(j)).getChildrenByTagName(value);
                    for (int k = 0; k < nl.getLength(); k++)
                        next.add(nl.item(k));
                }
            } else if ("cn".equalsIgnoreCase(type)) {
                // The case-insensitive pass runs only if the exact pass matched nothing across the
                // whole current set. So "cn=Alice" reaches an element stored as "alice" only when
                // no element is exactly "Alice".
                for (int pass = 0; pass < 2 && next.isEmpty(); pass++) {
                    for (int j = 0; j < current.size(); j++) {
                        // The DOM returns "" for a missing attribute. The stored value is stripped
                        // but the DN value is not, so a stored "smith, j" matches "cn=smith j".
                        String v = ((XMLElement) current.get(j)).getAttribute(cnAttr).replaceAll("[,=*?()']", "");
                        if (pass == 0 ? value.equals(v) : value.equalsIgnoreCase(v))
                            next.add(current.get(j));
                    }
                }
            } else {
                // Any type other than dc or cn rejects the whole DN.
                throw new InvalidNameException(dn);
            }
            // Once the set is empty it stays empty through the remaining RDNs, and the result is
            // an empty list, not an exception.
            current = next;
        }
        return current;
    }

    /**
     * The cn attribute comes from the environment and defaults to ATTR_USERNAME.
     */
    private List resolve(String dn) throws NamingException {
        return resolve(dn, XdoSAXMLCommonFactory.getEnvironmentValue(
            mEnvironment, XdoSAConstants.ENV_XML_CN_ATTR, XdoSAConstants.ATTR_USERNAME));
    }

    /** The first element the DN names under the given cn attribute, or null. */
    XMLElement find(String dn, String cnAttr) throws NamingException {
        // A caller in the package can match on another attribute, as XdoSAXMLCtxFactory does with
        // its username setting.
        List l = resolve(dn, cnAttr);
        return l.isEmpty() ? null : (XMLElement) l.get(0);
    }

    private XMLElement resolveOne(String dn) throws NamingException {
        List l = resolve(dn);
        // lookup, bind and rebind need a match and fail here, while unbind and search accept an
        // empty result.
        if (l.isEmpty())
            throw new NameNotFoundException(dn);
        return (XMLElement) l.get(0);
    }

    public Object lookup(String name) throws NamingException {
        // This reserved name returns the raw XMLDocument instead of a context.
        if (XdoSAConstants.OWNER_DOCUMENT.equals(name))
            return mDocument;
        // Only the first match becomes the new context, and any further matches are ignored.
        return new XdoSAXMLContext(mDocument, resolveOne(name), mEnvironment);
    }

    /** Enumerates, as contexts, the elements the DN names; filter and controls are not used. */
    public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException {
        List l = resolve(name);
        // Matches are wrapped in an XMLNodeList for XdoSAXMLEnumeration and keep document order.
        XMLNodeList nl = new XMLNodeList();
        for (int i = 0; i < l.size(); i++)
            nl.addNode((XMLElement) l.get(i));
        return new XdoSAXMLEnumeration(mEnvironment, nl);
    }

    /** The named attribute of this context's element (none if it has no such attribute). */
    public Attributes getAttributes(String attrName) throws NamingException {
        Attributes attrs = new BasicAttributes();
        // An absent attribute gives an empty Attributes, not an exception.
        if (mElement.hasAttribute(attrName))
            attrs.put(attrName, mElement.getAttribute(attrName));
        return attrs;
    }

    /** Appends the element to the element the DN names. */
    public void bind(String name, Object obj) throws NamingException {
        // The new element becomes the last child of the first element the DN names.
        resolveOne(name).appendChild(element(obj));
    }

    /** Replaces the element the DN names. */
    public void rebind(String name, Object obj) throws NamingException {
        XMLElement old = resolveOne(name);
        // The new element takes the old one's place among its siblings.
        old.getParentNode().replaceChild(element(obj), old);
    }

    /** Removes the elements the DN names; nothing named is no error. */
    public void unbind(String name) throws NamingException {
        // Every match is removed, not just the first.
        List l = resolve(name);
        for (int i = 0; i < l.size(); i++) {
            Node n = (Node) l.get(i);
            n.getParentNode().removeChild(n);
        }
    }

    private static Element element(Object obj) throws NamingException {
        // Only DOM elements can be placed in the tree, so any other object is refused here.
        if (!(obj instanceof Element))
            throw new OperationNotSupportedException("Only elements can be bound: " + obj);
        return (Element) obj;
    }

    public Hashtable getEnvironment() {
        // The returned table is the live shared one, so changes to it reach every context using
        // it.
        return mEnvironment;
    }

    public Object addToEnvironment(String propName, Object propVal) {
        return mEnvironment.put(propName, propVal);
    }

    public Object removeFromEnvironment(String propName) {
        return mEnvironment.remove(propName);
    }

    public void close() throws NamingException {
        // Only the root context, whose element is the document itself, saves; contexts made by
        // lookup return here.
        if (mElement != mDocument)
            return;
        // The stream is taken out of the environment before writing, so it is written and closed
        // at most once, and a later close returns early.
        Object out = mEnvironment.remove(XdoSAConstants.PROPERTY_XDOSA_FILE_OS);
        if (!(out instanceof OutputStream))
            return;
        try {
            try {
                // The inner finally closes the stream even when printing fails, and an IOException
                // from either step becomes a NamingException carrying it as the root cause.
                mDocument.print((OutputStream) out, "UTF-8");
            } finally {
                ((OutputStream) out).close();
            }
        } catch (IOException e) {
            NamingException ne = new NamingException("Cannot save the principals file: " + e);
            ne.setRootCause(e);
            throw ne;
        }
    }

    // Not supported by this directory.

    private static OperationNotSupportedException unsupported() {
        // A new exception is built on each call, so its stack trace points at the operation that
        // was called.
        return new OperationNotSupportedException();
    }

    public Object lookup(Name name) throws NamingException { throw unsupported(); }
    public void bind(Name name, Object obj) throws NamingException { throw unsupported(); }
    public void rebind(Name name, Object obj) throws NamingException { throw unsupported(); }
    public void unbind(Name name) throws NamingException { throw unsupported(); }
    public void rename(Name oldName, Name newName) throws NamingException { throw unsupported(); }
    public void rename(String oldName, String newName) throws NamingException { throw unsupported(); }
    public NamingEnumeration list(Name name) throws NamingException { throw unsupported(); }
    public NamingEnumeration list(String name) throws NamingException { throw unsupported(); }
    public NamingEnumeration listBindings(Name name) throws NamingException { throw unsupported(); }
    public NamingEnumeration listBindings(String name) throws NamingException { throw unsupported(); }
    public void destroySubcontext(Name name) throws NamingException { throw unsupported(); }
    public void destroySubcontext(String name) throws NamingException { throw unsupported(); }
    public Context createSubcontext(Name name) throws NamingException { throw unsupported(); }
    public Context createSubcontext(String name) throws NamingException { throw unsupported(); }
    public Object lookupLink(Name name) throws NamingException { throw unsupported(); }
    public Object lookupLink(String name) throws NamingException { throw unsupported(); }
    public NameParser getNameParser(Name name) throws NamingException { throw unsupported(); }
    public NameParser getNameParser(String name) throws NamingException { throw unsupported(); }
    public Name composeName(Name name, Name prefix) throws NamingException { throw unsupported(); }
    public String composeName(String name, String prefix) throws NamingException { throw unsupported(); }
    public String getNameInNamespace() throws NamingException { throw unsupported(); }
    public Attributes getAttributes(Name name) throws NamingException { throw unsupported(); }
    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException { throw unsupported(); }
    public Attributes getAttributes(String name, String[] attrIds) throws NamingException { throw unsupported(); }
    public void modifyAttributes(Name name, int op, Attributes attrs) throws NamingException { throw unsupported(); }
    public void modifyAttributes(String name, int op, Attributes attrs) throws NamingException { throw unsupported(); }
    public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException { throw unsupported(); }
    public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException { throw unsupported(); }
    public void bind(Name name, Object obj, Attributes attrs) throws NamingException { throw unsupported(); }
    public void bind(String name, Object obj, Attributes attrs) throws NamingException { throw unsupported(); }
    public void rebind(Name name, Object obj, Attributes attrs) throws NamingException { throw unsupported(); }
    public void rebind(String name, Object obj, Attributes attrs) throws NamingException { throw unsupported(); }
    public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException { throw unsupported(); }
    public DirContext createSubcontext(String name, Attributes attrs) throws NamingException { throw unsupported(); }
    public DirContext getSchema(Name name) throws NamingException { throw unsupported(); }
    public DirContext getSchema(String name) throws NamingException { throw unsupported(); }
    public DirContext getSchemaClassDefinition(Name name) throws NamingException { throw unsupported(); }
    public DirContext getSchemaClassDefinition(String name) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(Name name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException { throw unsupported(); }
}
