package oracle.apps.xdo.servlet.security;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SecurityParser.java <br>
 * SAX element parser for security policy definitions.
 */
public class SecurityParser {
  public static final String ELEM_SECURITY = "security";
  public static final String ELEM_POLICY = "policy";
  public static final String ELEM_FOLDERPERMISSION = "folderPermission";
  public static final String ELEM_ALLOW = "allow";
  public static final String ELEM_DENY = "deny";
  public static final String ATTR_ROLENAME = "rolename";
  public static final String ATTR_PATH = "path";

  /**
   * The root parser of a parse hands its stack to the folderPermission parsers it makes, so each
   * parse pops only the permissions it pushed itself.
   */
  protected Stack m_permissions = new Stack();

  private String m_rolename;

  public SecurityParser() {
  }

  public void characters(char[] ch, int start, int length, SecurityContext ctx)
         throws SAXException {
  }

  public void startElement(String namespaceURI, String localName, String qName,
                           Attributes atts, SecurityContext ctx)
         throws SAXException {
    // Only a policy element sets the role name, and it stays in effect until the next policy
    // element.
    if (ELEM_POLICY.equals(localName)) {
      m_rolename = getAttrValue(ATTR_ROLENAME, atts);
    }
  }

  public SecurityParser startChild(String namespaceURI, String localName, String qName,
                                   Attributes atts, SecurityContext ctx)
         throws SAXException {
    // A folderPermission element gets its own parser; every other element stays with this
    // instance.
    if (ELEM_FOLDERPERMISSION.equals(localName)) {
      FolderPermissionParser child = new FolderPermissionParser();
      child.m_permissions = m_permissions;
      return child;
    }
    return this;
  }

  public void endElement(String namespaceURI, String localName, String qName,
                         SecurityContext ctx)
         throws SAXException {
    // Each closing policy pops every permission on the stack. A policy that closes with an empty stack
    // adds nothing and creates no role. A role named by several policies is created once and
    // collects permissions from each.
    while (ELEM_POLICY.equals(localName) && !m_permissions.empty()) {
      FolderPermission p = (FolderPermission)m_permissions.pop();

      Role role = ctx.getRole(m_rolename);
      if (role == null) {
        role = new Role(m_rolename, null);
        ctx.addRole(m_rolename, role);
      }
      role.addFolderPermission(p);
    }
  }

  public void endChild(String namespaceURI, String localName, String qName,
                       SecurityContext ctx)
         throws SAXException {
  }

  /**
   * Looks the attribute up by qualified name first, then by local name, so prefixed attributes
   * still match. Returns null if the attribute is absent, otherwise the trimmed value.
   */
  protected String getAttrValue(String attrName, Attributes atts) {
    String value = atts.getValue(attrName);
    if (value == null) {
      int len = atts.getLength();
      for (int i = 0; i < len; i++) {
        if (atts.getLocalName(i).equals(attrName)) {
          value = atts.getValue(i);
          break;
        }
      }
    }
    return value == null ? value : value.trim();
  }
}
