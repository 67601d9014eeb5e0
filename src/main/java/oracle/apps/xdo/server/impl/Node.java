/*
 * Exposes a repository Resource as an Item by forwarding each accessor to the wrapped resource,
 * with getType passing on the resource's type code as a short. The constructor is protected, so
 * instances come from this package or subclasses.
 */
package oracle.apps.xdo.server.impl;

import java.io.InputStream;

import oracle.apps.xdo.server.Item;
import oracle.apps.xdo.servlet.resources.Resource;

public class Node implements Item
{

  
    /**
     * Set once by the constructor without a check; if it is null, every accessor throws
     * NullPointerException.
     */
    protected Resource m_resource;


 
  protected Node(Resource resource)
  {
      m_resource = resource;
  }
  
  public String getDisplayName()
  {   	
    return m_resource.getDisplayName();
  }
  
  public String getFileName()
  {
	  return m_resource.getFileName();    
  }
  
  public String getAbsolutePath()
  {
	  return m_resource.getAbsolutePath();    
  }
  
  public InputStream getInputStream()
  {
    return m_resource.getInputStream();
  }

  public long getCreationDate()
  {
    return m_resource.getCreationDate();
  }
  
  public long lastModified()
  {
    return m_resource.lastModified();    
  }
  
  public String getLastModifier()
  {   	
    return m_resource.getLastModifier();
  }
  
  public String getOwner()
  {   	
    return m_resource.getOwner();
  }
  
  
  public short getType()
  {
    return m_resource.getResourceType();            
  }
  
  
  public String getParentPath()
  {
    return m_resource.getParentPath();    
  }

}
