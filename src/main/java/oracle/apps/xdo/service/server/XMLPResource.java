/*
 * XMLPResource holds a resource's path, names, owner, dates, type code and, for reports, title and
 * description in plain fields that callers fill through the setters. copy builds one from any
 * Resource by reading its getters, and toString prints every field for logging. getFileName and
 * getInputStream return null, and getParentPath returns an empty string, whatever the fields hold.
 */
package oracle.apps.xdo.service.server;

import java.io.InputStream;

import oracle.apps.xdo.servlet.resources.Resource;

public class XMLPResource implements Resource
{
  private String         absolutePath = null;
  private long           creationDate = 0;
  private String         displayName = null;
  private long           lastModifiedDate = 0;
  private String         owner = null;
  /**
   * A numeric type code; isFolder treats 1 as a folder, and the service's folder query asks for
   * codes 1 and 2, where 2 is a report.
   */
  private short          type = 0; //resource type
  /**
   * Set only through setTitle or by copy from another XMLPResource, so it stays null when copied
   * from any other Resource.
   */
  private String         title = null; //report only
  private String         description = null; //report only
  private String         lastModifier = null;

  public XMLPResource()
  {
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public String getFileName()
  {
    return null;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public String getAbsolutePath()
  {
    return absolutePath;
  }

  public void setAbsolutePath(String absolutePath)
  {
    this.absolutePath = absolutePath;
  }

  public InputStream getInputStream()
  {
    return null;
  }

  public long getCreationDate()
  {
    return creationDate;
  }

  public void setCreationDate(long creationDate)
  {
    this.creationDate = creationDate;
  }

  /**
   * Returns the value stored by setLastModifiedDate; the getter and setter names do not match.
   */
  public long lastModified()
  {
    return lastModifiedDate;
  }

  public void setLastModifiedDate(long lastModifiedDate)
  {
    this.lastModifiedDate = lastModifiedDate;
  }

  public String getLastModifier()
  {
    return lastModifier;
  }

  public void setLastModifier(String modifier)
  {
    this.lastModifier = modifier;
  }

  public String getOwner()
  {
    return owner;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  /**
   * True only for code 1. A report with code 2, or the default 0, gives false.
   */
  public boolean isFolder()
  {
    return (this.type == 1);
  }

  public short getResourceType()
  {
    return this.type;
  }

  public String getParentPath()
  {
    return "";
  }

  public void setResourceType(short type)
  {
    this.type = type;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }


  /**
   * Utility method to copy an object that implements the Resource interface
   * into an XMLPResource object
   * @param res the Resource object to be copied
   * @return an XMLPResource object
   */
  public static XMLPResource copy(Resource res)
  {
    // A null source gives null rather than an empty object, so callers must check the result.
    if (res == null)
    {
      return null;
    }
    XMLPResource xmlpr = new XMLPResource();
    xmlpr.setAbsolutePath(res.getAbsolutePath());
    xmlpr.setCreationDate(res.getCreationDate());
    xmlpr.setDisplayName(res.getDisplayName());
    xmlpr.setLastModifiedDate(res.lastModified());
    xmlpr.setLastModifier(res.getLastModifier());
    xmlpr.setOwner(res.getOwner());
    xmlpr.setResourceType(res.getResourceType());
    // Resource has no title or description getters, so these two fields carry over only from
    // another XMLPResource. For other sources they stay null, and the service fills them from the
    // report metadata.
    if (res instanceof XMLPResource)
    {
      XMLPResource xres = (XMLPResource) res;
      xmlpr.setTitle(xres.getTitle());
      xmlpr.setDescription(xres.getDescription());
    }
    return xmlpr;
  }

  /**
   * For debugging purposes
   */
  @Override
  public String toString()
  {
    // Each field after the first goes on its own tab-indented line, and null fields print as
    // "null".
    StringBuffer sb = new StringBuffer("XMLPResource=[");
    sb.append("displayName=").append(displayName);
    sb.append("\n\ttitle=").append(this.title);
    sb.append("\n\tdescription=").append(this.description);
    sb.append("\n\ttype=").append(this.type);
    sb.append("\n\towner=").append(this.owner);
    sb.append("\n\tcreationDate=").append(this.creationDate);
    sb.append("\n\tlastModifiedDate=").append(this.lastModifiedDate);
    sb.append("\n\tlastModifier=").append(this.lastModifier);
    sb.append("\n\tabsPath=").append(this.absolutePath);
    sb.append("]");
    return sb.toString();
  }

} // end XMLPResource class
