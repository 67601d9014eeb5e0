/*
 * Adapts a LOBResource to a ResourceNode tree. Every Resource query and translation access is
 * passed to the wrapped resource. The node itself adds only a child array, which package code
 * assigns through setChildren and which stays null until then.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;

/**
 * A ResourceNode that wraps a LOBResource and may hold child nodes.
 */
public class LOBResourceNode implements ResourceNode
{
  private LOBResource m_resource = null;
  private ResourceNode[] m_children = null;

  public LOBResourceNode(LOBResource resource)
  {
    // Rejecting null here keeps every delegating getter from failing later.
    if (null == resource)
    {
      throw new NullPointerException("Resource is null");
    }
    m_resource = resource;
  }

  public String getAbsolutePath()
  {
    return m_resource.getAbsolutePath();
  }

  public long getCreationDate()
  {
    return m_resource.getCreationDate();
  }

  public String getDisplayName()
  {
    return m_resource.getDisplayName();
  }

  public String getFileName()
  {
    return m_resource.getFileName();
  }
  
  public InputStream getInputStream()
  {
    return m_resource.getInputStream();
  }

  public String getLastModifier()
  {
    return m_resource.getLastModifier();
  }

  public String getOwner()
  {
    return m_resource.getOwner();
  }

  public String getParentPath()
  {
    return m_resource.getParentPath();    
  }

  public short getResourceType()
  {
    return m_resource.getResourceType();
  }

  public boolean isFolder()
  {
    return m_resource.isFolder();    
  }

  public long lastModified()
  {
    return m_resource.lastModified();
  }
  
  public ResourceNode[] getChildren()
  {
    // Returns the stored array itself, which may be null; hasChildren treats null and empty alike.
    return m_children;
  }
  
  public boolean hasChildren()
  {
    return m_children != null && m_children.length > 0;
  }

  protected void setChildren(ResourceNode[] children)
  {
    m_children = children;
  }

  public Resource getTranslation()
  {
    return m_resource.getTranslation();    
  }

  public void setTranslation(Resource translation)
  {
    // The translation is stored on the wrapped resource, so anyone else holding that resource sees
    // it.
    m_resource.setTranslation(translation);
  }

  /**
   * Package-level access lets package code reach LOBResource members, such as getRealPath, that
   * ResourceNode lacks.
   */
  LOBResource getResource()
  {
    return m_resource;
  }
}
