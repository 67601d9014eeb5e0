/*
 * File resource that can also carry child nodes for tree results. The children array stays null
 * until setChildren assigns it, so getChildren may return null, while hasChildren treats null and
 * an empty array alike as having no children.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.File;

/**
 * Implementation of FileNode, that represents a File in the repository.<br>
 */
public class FileNode extends FileResource implements ResourceNode
{
  protected ResourceNode[] m_children;

  public FileNode( File f )
  {
    super( f );
  }


  /*-----------------------------------------------------------
   * Implementation of ResourceNode
   *-----------------------------------------------------------*/

  public boolean hasChildren()
  {
    return m_children != null && m_children.length > 0;
  }

  public ResourceNode[] getChildren()
  {
    return m_children;
  }

  protected void setChildren( ResourceNode[] children )
  {
    m_children = children;
  }

}
