package oracle.apps.xdo.servlet.config;

import java.util.ArrayList;

import oracle.apps.xdo.servlet.security.ActionImpl;
import oracle.apps.xdo.servlet.security.PolicyImpl;
import oracle.apps.xdo.servlet.security.RoleSubject;
import oracle.apps.xdo.servlet.security.UserSubject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is a class that handles the ACL tag.
 */
public class ACLHandler extends DataSourceHandler
{
  public static final String ELEM_ACL                    = "acl";
  public static final String ELEM_POLICY                 = "policy";
  public static final String ELEM_SUBJECT                = "subject";
  public static final String ELEM_ROLENAME               = "rolename";
  public static final String ELEM_UID                    = "uid";
  public static final String ELEM_ACTION                 = "action";

  public static final String ATTR_NAME                   = "name";
  public static final String ATTR_PERMISSION             = "permission";

  /**
   * Policy being built between the start and end of a policy element. It is null outside one, so
   * rolename, uid and action elements found there add nothing.
   */
  private PolicyImpl m_policy;
  /**
   * Finished policies in document order. The list itself, not a copy, is pushed onto ACLStack when
   * acl closes.
   */
  private ArrayList  m_policies;

  /** Constructor */
  public ACLHandler()
  {
    m_policies = new ArrayList(5);
  }

  /**
   * Handle the Characters part of SAX callback.
   *
   * @param     ch              the char array
   * @param     start           the beginning
   * @param     length          length
   * @exception SAXException    SAX error
   */
  public void characters(
    char[]                  ch,
    int                     start,
    int                     length)
  throws SAXException
  {
    // Text belongs to the innermost open element. This is null before any element has started.
    String  localName = m_localNameStack.isEmpty()?null:
                                                   ((String)m_localNameStack.peek());

    // The name is kept whole and made a subject when its element ends.
    if (ELEM_ROLENAME.equals(localName) || ELEM_UID.equals(localName))
      m_text.append(ch, start, length);
  }

  /**
   * Handle the startElement part of SAX callback.
   *
   * @param     ns              namespace URI
   * @param     localName       the local name
   * @param     qName           the localname including namespace prefix
   * @param     attributes      SAX attributes object
   * @exception SAXException    SAX error
   */
  public void startElement(
    String                  ns,
    String                  localName,
    String                  qName,
    Attributes              attributes)
    throws SAXException
  {
    // The acl element itself only needs recording on the name stacks.
    if (!ELEM_ACL.equals(localName))
    {
      // A second policy start before the first ends replaces the unfinished policy without storing
      // it.
      if (ELEM_POLICY.equals(localName))
        m_policy = new PolicyImpl();
      else if (ELEM_ROLENAME.equals(localName) || ELEM_UID.equals(localName))
        m_text.setLength(0);
      else if (ELEM_ACTION.equals(localName))
      {
        String name = getAttrValue(ATTR_NAME, attributes);
        String permission = getAttrValue(ATTR_PERMISSION, attributes);

        // A missing permission grants the action. Boolean.valueOf yields true only for "true" in
        // any case, so "yes" or "1" deny.
        if (permission == null)
          permission = "true";

        if (m_policy != null)
        {
          // Only read and write are recognised; any other action name is dropped.
          if ("read".equals(name))
          {
            m_policy.addAction(new ActionImpl("read",
                                              Boolean.valueOf(permission)));
          }
          else if ("write".equals(name))
          {
            m_policy.addAction(new ActionImpl("write",
                                              Boolean.valueOf(permission)));
          }
        }
      }
    }

    // Every element is pushed, including acl and unknown ones, so the pops in endElement stay
    // balanced.
    m_localNameStack.push(localName);
    m_namespaceURIStack.push(ns);
    m_qNameStack.push(qName);
  }

  /**
   * Handle the startChild part of SAX callback.
   *
   * @param     ns              namespace URI
   * @param     localName       the local name
   * @param     qName           the localname including namespace prefix
   * @param     attributes      SAX attributes object
   * @exception SAXException    SAX error
   */
  public DataSourceHandler startChild(
   String                   ns,
   String                   localName,
   String                   qName,
   Attributes               attributes)
   throws SAXException
  {
    // All descendants of acl are handled by this same handler.
    return this;
  }

  /**
   * Handle the endElement part of SAX callback.
   *
   * @param     ns              namespace URI
   * @param     localName       the local name
   * @param     qName           the localname including namespace prefix
   * @exception SAXException    SAX error
   */
  public void endElement(
    String                  ns,
    String                  localName,
    String                  qName)
    throws SAXException
  {
    m_localNameStack.pop();
    m_namespaceURIStack.pop();
    m_qNameStack.pop();

    if (ELEM_ROLENAME.equals(localName))
    {
      // Whitespace-only text, such as indentation, trims to empty and adds no subject.
      String  rolename = m_text.toString().trim();
      if (rolename.length() > 0 && m_policy != null)
        m_policy.addSubject(new RoleSubject(rolename));
    }
    else if (ELEM_UID.equals(localName))
    {
      String  username = m_text.toString().trim();
      if (username.length() > 0 && m_policy != null)
        m_policy.addSubject(new UserSubject(username));
    }
    else if (ELEM_POLICY.equals(localName))
    {
      if (m_policy != null)
      {
        // A policy with no subjects or actions is still stored.
        m_policies.add(m_policy);
        m_policy = null;
      }
    }
    else if (ELEM_ACL.equals(localName) )
    {
      if (m_policies != null)
      {
        // The list goes onto the one process-wide stack, where any caller of getInstance can see
        // it.
        ACLStack stack = ACLStack.getInstance();

        stack.push(m_policies);
      }
    }
  }
}
