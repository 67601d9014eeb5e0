/*
 * Reads and rewrites per-role folder rules kept in the security policy XML of the global
 * ConfigProvider. The document has a security root whose policy children carry a rolename
 * attribute and hold folderPermission elements with allow and deny entries, each giving a path
 * attribute. getFolderPermission turns one role's entries into a FolderPermission.
 * setFolderPermission and deleteFolderPermission parse the whole document, change that role's
 * entries, write it to /Security/security.xml and then call SecurityHandler.update. Each call
 * parses afresh and keeps no state, and errors are logged rather than thrown.
 */
package oracle.apps.xdo.servlet.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PolicyHandler {

    public PolicyHandler() {
    }

    /**
     * The role name is trimmed before matching, while names in the file are compared as they are;
     * gives null for a null or unknown role or on any read or parse error, and an empty
     * FolderPermission when the role has no folderPermission child.
     */
    public FolderPermission getFolderPermission(String rolename) {
        if (rolename == null) {
            return null;
        }
        rolename = rolename.trim();
        ConfigProvider provider = GlobalContext.getConfigProvider();
        InputStream in = null;
        try {
            in = provider.getPolicyConfig();
            DOMParser parser = new DOMParser();
            parser.parse(in);
            Element e = getPolicyElement(parser, rolename);
            if (e != null) {
                FolderPermission fp = new FolderPermission();
                NodeList list = e.getChildNodes();
                for (int j = 0; j < list.getLength(); j++) {
                    Node node = list.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE &&
                        node.getNodeName().equals("folderPermission")) {
                        // getElementsByTagName searches all descendants, and entries from several
                        // folderPermission elements merge into one result; a missing path
                        // attribute yields an empty string under DOM rules.
                        NodeList allowList =
                            ((Element)node).getElementsByTagName("allow");
                        for (int k = 0; k < allowList.getLength(); k++) {
                            Element allow = (Element)allowList.item(k);
                            fp.addPath(allow.getAttribute("path"), true);
                        }
                        NodeList denyList =
                            ((Element)node).getElementsByTagName("deny");
                        for (int k = 0; k < denyList.getLength(); k++) {
                            Element deny = (Element)denyList.item(k);
                            fp.addPath(deny.getAttribute("path"), false);
                        }
                    }
                }
                return fp;
            }
        } catch (ResourceNotFoundException e) {
            Logger.log(e, 4);
        } catch (IOException e) {
            Logger.log(e, 4);
        } catch (XMLParseException e) {
            Logger.log(e, 4);
        } catch (SAXException e) {
            Logger.log(e, 4);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.log(e, 4);
                }
            }
        }
        return null;
    }

    /**
     * Replaces the role's allow and deny lists with those in fp, creating the policy and
     * folderPermission elements when absent; nothing is written if parsing or I/O fails.
     */
    public void setFolderPermission(String rolename, FolderPermission fp) {
        if ((rolename == null) || (fp == null)) {
            return;
        }
        rolename = rolename.trim();
        ConfigProvider provider = GlobalContext.getConfigProvider();
        //parse the xml
        try {
            DOMParser parser = new DOMParser();
            InputStream in = null;
            XMLDocument doc;
            try {
                in = provider.getPolicyConfig();
                // A missing config, seen either as null or as ResourceNotFoundException, starts
                // from an empty security document, so the first save creates the file.
                if (in == null) { //no file exists
                    //use template
                    parser.parse(new ByteArrayInputStream(("<?xml version = '1.0' encoding = 'UTF-8'?>" +
                                                           "<security>" +
                                                           "</security>").getBytes("UTF-8")));
                } else {
                    parser.parse(in);
                }
            } catch (ResourceNotFoundException e) {
                parser.parse(new ByteArrayInputStream(("<?xml version = '1.0' encoding = 'UTF-8'?>" +
                                                       "<security>" +
                                                       "</security>").getBytes("UTF-8")));
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.log(e, 4);
                    }
                }
            }
            doc = parser.getDocument();

            Element e = getPolicyElement(parser, rolename);
            if (e == null) {
                //create element
                e = createPolicyElement(parser, rolename);
            }
            if (e != null) {
                NodeList list = e.getChildNodes();
                // Only direct children count here; list is read again so the loop below also
                // visits the element just created.
                if (((XMLElement)e).getChildrenByTagName("folderPermission").getLength() == 0) { //create folderPermission element
                    createPermissionElement(parser, e);
                    list = e.getChildNodes();
                }
                for (int j = 0; j < list.getLength(); j++) {
                    Node node = list.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE &&
                        node.getNodeName().equals("folderPermission")) {
                        // remove backwards so a live node list does not skip entries
                        NodeList allowList =
                            ((Element)node).getElementsByTagName("allow");
                        for (int k = allowList.getLength() - 1; k >= 0; k--) {
                            Element allow = (Element)allowList.item(k);
                            node.removeChild(allow);
                        }
                        NodeList denyList =
                            ((Element)node).getElementsByTagName("deny");
                        for (int k = denyList.getLength() - 1; k >= 0; k--) {
                            Element deny = (Element)denyList.item(k);
                            node.removeChild(deny);
                        }
                        // Paths pass through fileterPath first, so they are stored in sorted order
                        // rather than the order they were added.
                        if (fp.m_allowList != null) {
                            String[] allowed = (String[])fp.m_allowList.toArray(new String[0]);
                            allowed = fileterPath(allowed);
                            for (int k = 0; k < allowed.length; k++) {
                                Element allow = doc.createElement("allow");
                                allow.setAttribute("path", allowed[k]);
                                node.appendChild(allow);
                            }
                        }
                        if (fp.m_denyList != null) {
                            String[] denied = (String[])fp.m_denyList.toArray(new String[0]);
                            denied = fileterPath(denied);
                            for (int k = 0; k < denied.length; k++) {
                                Element deny = doc.createElement("deny");
                                deny.setAttribute("path", denied[k]);
                                node.appendChild(deny);
                            }
                        } //deny not null

                    } //folderPermission is found

                } //all child nodes processed
            } //element created or found
            // The whole document is serialised in memory and written in one writeResource call;
            // SecurityHandler.update runs only after that write returns.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.print(out);
            out.close();
            ByteArrayInputStream is =
                new ByteArrayInputStream(out.toByteArray());
            provider.writeResource("/Security/security.xml",
                                   is);
            is.close();
            SecurityHandler.update(); //reload the policy-based subject permission
        } catch (IOException e) {
            Logger.log(e, 4);
        } catch (XMLParseException e) {
            Logger.log(e, 4);
        } catch (SAXException e) {
            Logger.log(e, 4);
        }
    }

    /**
     * Removes the role's folderPermission children but keeps its policy element; an unknown role
     * still rewrites the unchanged document, while a missing config is logged and nothing is
     * written.
     */
    public void deleteFolderPermission(String rolename) {
        if (rolename == null) {
            return;
        }
        rolename = rolename.trim();
        ConfigProvider provider = GlobalContext.getConfigProvider();

        //parse the xml
        try {
            DOMParser parser = new DOMParser();
            InputStream in = null;
            XMLDocument doc;
            try {
                in = provider.getPolicyConfig();
                parser.parse(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.log(e, 4);
                    }
                }
            }

            doc = parser.getDocument();
            Element e = getPolicyElement(parser, rolename);
            if (e != null) {

                FolderPermission fp = new FolderPermission();
                NodeList list = e.getChildNodes();
                for (int j = 0; j < list.getLength(); j++) {
                    Node node = list.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE &&
                        node.getNodeName().equals("folderPermission")) {
                        node.getParentNode().removeChild(node);
                    }
                }
            }
            in.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.print(out);
            out.close();
            ByteArrayInputStream is =
                new ByteArrayInputStream(out.toByteArray());
            provider.writeResource("/Security/security.xml",
                                   is);
            is.close();
            SecurityHandler.update();
        } catch (ResourceNotFoundException e) {
            Logger.log(e, 4);
        } catch (IOException e) {
            Logger.log(e, 4);
        } catch (XMLParseException e) {
            Logger.log(e, 4);
        } catch (SAXException e) {
            Logger.log(e, 4);
        }
    }

    /**
     * Checks only direct policy children of the root and returns the first whose rolename equals
     * the given name exactly, case-sensitively; null when none match.
     */
    private Element getPolicyElement(DOMParser parser, String rolename) {
        XMLElement xmlDoc =
            (XMLElement)parser.getDocument().getDocumentElement();
        NodeList nl = xmlDoc.getChildrenByTagName("policy");
        Node n;
        Element e;
        int type;
        String rname;
        int len = nl.getLength();
        for (int i = 0; i < len; i++) {
            n = nl.item(i);
            type = n.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                e = (Element)n;
                rname = e.getAttribute("rolename");
                if (rolename.equals(rname)) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Appended as the root's last child, so later getPolicyElement calls on the same parser find
     * it.
     */
    private Element createPolicyElement(DOMParser parser, String rolename) {
        XMLDocument doc = parser.getDocument();
        XMLElement docElement = (XMLElement)doc.getDocumentElement();
        Element policy = doc.createElement("policy");
        policy.setAttribute("rolename", rolename);
        docElement.appendChild(policy);
        return policy;
    }

    /**
     * Adds an empty folderPermission as the policy's last child, for the caller to fill.
     */
    private void createPermissionElement(DOMParser parser, Element policy) {
        XMLDocument doc = parser.getDocument();
        Element folderPermission = doc.createElement("folderPermission");
        policy.appendChild(folderPermission);
    }

    /**
     * Sorts the array in place and keeps a path only if it does not start with the most recently
     * kept path plus "/": {"/c", "/a/b", "/ab", "/a"} sorts to {"/a", "/a/b", "/ab", "/c"} and
     * becomes {"/a", "/ab", "/c"}; an empty array is returned unchanged.
     */
    private String[] fileterPath(String[] pathes) {
        Arrays.sort(pathes);
        ArrayList list;
        if (pathes.length > 0) {
            list = new ArrayList(pathes.length);
            list.add(pathes[0]);
            for (int i = 1; i < pathes.length; i++) {
                if (pathes[i] != null &&
                    !pathes[i].startsWith((String)list.get(list.size() - 1) + "/")) {
                    list.add(pathes[i]);
                }
            }
            pathes = (String[])list.toArray(new String[0]);
        }
        return pathes;
    }

}
