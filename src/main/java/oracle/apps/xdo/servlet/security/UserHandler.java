/*
 * SAX handler that scans a user listing for the first user element whose trimmed username and
 * password attributes equal the ones given. It collects the roleMapping and property elements
 * nested in that user into a User. After a match, later user elements are skipped, and getUser
 * returns null if none matched.
 */
package oracle.apps.xdo.servlet.security;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Looks up the user with the given credentials and collects its roles
 * and properties.
 */
public class UserHandler extends DefaultHandler {
  public final static String ELEM_USER = "user";
  public final static String ELEM_PROPERTY = "property";
  public final static String ELEM_ROLEMAPPING = "roleMapping";

  public final static String ATTR_NAME = "name";
  public final static String ATTR_VALUE = "value";
  public final static String ATTR_USERNAME = "username";
  public final static String ATTR_PASSWORD = "password";
  public final static String ATTR_ROLENAME = "rolename";

  private User m_user;
  private String m_username;
  private String m_password;
  private boolean m_insideUser;

  public UserHandler(String username, String password) {
    m_username = username;
    m_password = password;
  }

  public void characters(char[] ch, int start, int length)
         throws SAXException {
    String data = new String(ch, start, length);
  }

  public void startElement(String namespaceURI, String localName, String qName,
                           Attributes atts)
         throws SAXException {
    // The m_user null test stops matching after the first hit. A missing attribute gives null,
    // which equals rejects.
    if (ELEM_USER.equals(localName) && m_user == null) {
      String username = getAttrValue(ATTR_USERNAME, atts);
      String password = getAttrValue(ATTR_PASSWORD, atts);
      if (m_username.equals(username) && m_password.equals(password)) {
        m_user = new User(username, password);
        m_insideUser = true;
      }
    } else if (m_insideUser && ELEM_ROLEMAPPING.equals(localName)) {
      String name = getAttrValue(ATTR_ROLENAME, atts);
      m_user.addRole(name);
    } else if (m_insideUser && ELEM_PROPERTY.equals(localName)) {
      String name = getAttrValue(ATTR_NAME, atts);
      String value = getAttrValue(ATTR_VALUE, atts);
      m_user.setProperty(name, value);
    }
  }

  public void endElement(String namespaceURI, String localName, String qName)
         throws SAXException {
    if (ELEM_USER.equals(localName) && m_insideUser) {
      m_insideUser = false;
    }
  }

  /**
   * Looks the attribute up by qualified name first, then by local name, so prefixed attributes are
   * still found. Returns null if absent, otherwise the trimmed value.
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

  protected User getUser() {
    if (m_user != null) {
    }
    return m_user;
  }
}
