/*
 * SAX handler for a folderPermission element. Its start creates a new FolderPermission, and each
 * allow or deny child adds its path attribute to that permission and registers the path in the
 * context's folder tree. When the element ends, the permission is pushed onto m_permissions.
 * startChild accepts only these three element names and returns this same parser for them.
 */
package oracle.apps.xdo.servlet.security;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FolderPermissionParser extends SecurityParser
{
	private FolderPermission m_folderPermission;

	public void startElement(String uri, String localName, String qName,
		Attributes attrs, SecurityContext ctx) throws SAXException
	{
		if ("folderPermission".equals(localName))
		{
			// allow and deny depend on this object, so they must come after a folderPermission
			// start or they fail on a null field.
			m_folderPermission = new FolderPermission();
		}
		else if ("allow".equals(localName))
		{
			String path = getAttrValue("path", attrs);

			m_folderPermission.addPath(path, true);

			SecuredFolderTree tree = ctx.getFolderTree();
			// Every listed path is added to the shared folder tree, which lets masks later be
			// built from these paths.
			tree.addFolder(path);
		}
		else if ("deny".equals(localName))
		{
			String path = getAttrValue("path", attrs);

			m_folderPermission.addPath(path, false);

			SecuredFolderTree tree = ctx.getFolderTree();
			tree.addFolder(path);
		}
	}

	public SecurityParser startChild(String uri, String localName, String qName,
		Attributes attr, SecurityContext ctx) throws SAXException
	{
		if ("folderPermission".equals(localName)
			|| "allow".equals(localName)
			|| "deny".equals(localName))
		{
			return this;
		}
		else
		{
			// Any other element inside aborts the whole parse.
			throw new SAXException("Unexpected element: " + localName);
		}
	}

	public void endElement(String uri, String localName, String qName,
		SecurityContext ctx) throws SAXException
	{
		if ("folderPermission".equals(localName))
		{
			// The finished permission goes onto the stack of this parse's root parser.
			m_permissions.push(m_folderPermission);
		}
	}
}
