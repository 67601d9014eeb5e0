/*
 * SAX handler that builds a Group from a group element's name attribute. Its parentGroup and
 * roleMapping children add their names only while a group is open. When the group ends, it is
 * registered in the context under its name, and the field is cleared.
 */
package oracle.apps.xdo.servlet.security;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupParser extends PrincipalParser
{
	private Group m_group;

	public void startElement(String uri, String localName, String qName,
		Attributes attrs, SecurityContext ctx) throws SAXException
	{
		if ("group".equals(localName))
		{
			m_group = new Group(getAttrValue("name", attrs));
		}
		else if ("parentGroup".equals(localName))
		{
			if (m_group != null)
			{
				String groupname = getAttrValue("groupname", attrs);

				m_group.addParentGroupName(groupname);
			}
		}
		else if ("roleMapping".equals(localName))
		{
			if (m_group != null)
			{
				String rolename = getAttrValue("rolename", attrs);

				m_group.addRoleMapping(rolename);
			}
		}
	}

	public PrincipalParser startChild(String uri, String localName, String qName,
		Attributes attr, SecurityContext ctx) throws SAXException
	{
		// Accepts every child element, unlike the folder permission parser.
		return this;
	}

	public void endElement(String uri, String localName, String qName,
		SecurityContext ctx) throws SAXException
	{
		if ("group".equals(localName))
		{
			ctx.addGroup(m_group.getName(), m_group);
			// Clearing the field makes stray parentGroup or roleMapping elements outside a group
			// be ignored.
			m_group = null;
		}
	}
}
