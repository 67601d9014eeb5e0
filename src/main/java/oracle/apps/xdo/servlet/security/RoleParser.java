/*
 * Builds Role objects from role elements. A role start tag creates a Role from its name and
 * description attributes, and each parentRole tag inside it adds its rolename to that Role. The
 * role end tag registers the Role in the SecurityContext.
 */
package oracle.apps.xdo.servlet.security;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoleParser extends PrincipalParser {
	private Role m_role;
	
	public RoleParser(){
	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes, SecurityContext ctx) throws SAXException {
		if ("role".equals(localName)) {
			String rolename = getAttrValue("name", attributes);
			String roledesc = getAttrValue("description", attributes);
			
			m_role = new Role(rolename, roledesc);	
			
		} else if ("parentRole".equals(localName)) {
			if (m_role != null) {
				String rolename = getAttrValue("rolename", attributes);
				if (rolename != null)
					m_role.addParentRoleName(rolename);
			}
		}
	}

	/* (non-Javadoc)
	 * @see oracle.apps.xdo.servlet.security.PrincipalParser#startChild(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes, oracle.apps.xdo.servlet.security.SecurityContext)
	 */
	public PrincipalParser startChild(String uri, String localName,
			String qName, Attributes attributes, SecurityContext ctx)
			throws SAXException {
		// Returning itself keeps nested parentRole elements on this parser, so its startElement
		// sees them.
		return this;
	}

	/* (non-Javadoc)
	 * @see oracle.apps.xdo.servlet.security.PrincipalParser#endElement(java.lang.String, java.lang.String, java.lang.String, oracle.apps.xdo.servlet.security.SecurityContext)
	 */
	public void endElement(String uri, String localName, String qName,
			SecurityContext ctx) throws SAXException {
		if ("role".equals(localName)) {
			Role role = ctx.getRole(m_role.getName());
			// A name already registered, including any built-in system role, only takes the new
			// description; the parent names parsed for it are not added.
			if (role == null) {
				ctx.addRole(m_role.getName(), m_role);				
			} else {
				role.m_desc = m_role.m_desc;
			}
			// Clearing the role makes a parentRole tag outside any role element be ignored.
			m_role = null;
		}
	}
}
