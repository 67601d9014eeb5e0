package oracle.apps.xdo.servlet.security;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base handler for a SAX-driven parse whose callbacks also receive the shared SecurityContext; the
 * constants name the elements and attributes that the parsers match. Its element and character
 * callbacks do nothing. startChild chooses the handler for a child element, handing a roles
 * element to a new RoleParser and keeping itself for anything else. getAttrValue gives subclasses
 * a lenient, trimmed attribute lookup.
 */
public class PrincipalParser {
  public static final String ELEM_USER = "user";
  public static final String ELEM_GROUP = "group";
  public static final String ELEM_GROUPS = "groups";
  public static final String ELEM_PARENTGROUP = "parentGroup";
  public static final String ELEM_INCLUDE = "include";
  public static final String ELEM_ROLES = "roles";
  public static final String ELEM_ROLE = "role";
  public static final String ELEM_PARENTROLE = "parentRole";
  public static final String ELEM_ROLEMAPPING = "roleMapping";
  public static final String ELEM_USERMEMBER = "userMember";
  public static final String ELEM_PROPERTY = "property";
  public static final String ATTR_ROLENAME = "rolename";
  public static final String ATTR_GROUPNAME = "groupname";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_VALUE = "value";
  public static final String ATTR_TYPE = "type";
  public static final String ATTR_DESCRIPTION = "description";


  public PrincipalParser() {
  }

  public void characters(char[] ch, int start, int length,
                         SecurityContext ctx) throws SAXException {}

  public void startElement(String uri, String localName, String qName,
                           Attributes attributes, SecurityContext ctx) throws SAXException {}

  /**
   * Matches on localName, not qName, and creates a fresh RoleParser for each roles element.
   */
  public PrincipalParser startChild(String uri, String localName, String qName,
                                    Attributes attributes, SecurityContext ctx) throws SAXException {
    if (ELEM_ROLES.equals(localName)) {
      return new RoleParser();
    }
    return this;
  }

  public void endElement(String uri, String localName, String qName,
                         SecurityContext ctx) throws SAXException {}

  public void endChild(String uri, String localName, String qName,
                       SecurityContext ctx) throws SAXException {}


  /**
   * Looks the attribute up by qualified name first, then by local name, so an attribute written as
   * prefix:name is found when asked for name; the value is trimmed and null means it is absent.
   */
  protected String getAttrValue(String attrName, Attributes attributes) {
    String value = attributes.getValue(attrName);
    if (value == null) {
      for (int i = 0, len = attributes.getLength(); i < len; i++) {
        if (attributes.getLocalName(i).equals(attrName)) {
          value = attributes.getValue(i);
          break;
        }
      }
    }
    return (value != null) ? value.trim() : value;
  }


}
