/*
 * Node of a folder tree with a name, an integer index and children keyed by name. A child added
 * under an existing name replaces the earlier one, and getSubFolder returns null for an unknown
 * name.
 */
package oracle.apps.xdo.servlet.security;

import java.util.HashMap;
import java.util.Map;

public class Folder
{
	private Map m_subFolders = new HashMap();
	private String m_name;
	private int m_index;

	public Folder(String name, int index)
	{
		m_name = name;
		m_index = index;
	}

	protected String getName()
	{
		return m_name;
	}

	protected int getIndex()
	{
		return m_index;
	}

	public Folder getSubFolder(String name)
	{
		return (Folder) m_subFolders.get(name);
	}

	protected String[] getSubFolderNames()
	{
		String[] arrNames = (String[]) m_subFolders.keySet().toArray(new String[0]);

		return arrNames;
	}

	public void addSubFolder(Folder folder)
	{
		m_subFolders.put(folder.getName(), folder);
	}
}
