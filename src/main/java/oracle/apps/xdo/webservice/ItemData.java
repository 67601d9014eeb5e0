/*
 * Carries descriptive fields for one item as strings and dates. Each field is set through its own
 * setter and read back through a matching getter. Nothing checks or relates the fields, so any of
 * them may stay null.
 */
package oracle.apps.xdo.webservice;

import java.util.Date;

/**
 * This class provides meta information about the XDO object. It does not
 * contain the contents of the XDO object.
 */
public class ItemData 
{
  public ItemData()
  {
    super();
  }

  /**
   * The item type is read and written through getType and setType, not through accessors named
   * after this field.
   */
  private String ItemType = null;
  private String DisplayName = null;
  private String FileName = null;
  /**
   * The absolute path and the parent path are stored separately, and setting one neither derives
   * nor updates the other.
   */
  private String m_absolutePath = null;
  private String m_parentAbsolutePath = null;
  /**
   * Both Date fields keep the reference passed to their setters, so later changes a caller makes
   * to that Date object show through the getters.
   */
  private Date CreationDate = null;
  private Date m_lastModified = null;
  private String LastModifier = null;
  private String Owner = null;

  public void setDisplayName(String displayName)
  {
    DisplayName = displayName;
  }

  public String getDisplayName()
  {
    return DisplayName;
  }

  public void setFileName(String fileName)
  {
    FileName = fileName;
  }

  public String getFileName()
  {
    return FileName;
  }

  public void setAbsolutePath(String absolutePath)
  {
    m_absolutePath = absolutePath;
  }

  public String getAbsolutePath()
  {
    return m_absolutePath;
  }

  public void setParentAbsolutePath(String parentAbsolutePath)
  {
    m_parentAbsolutePath = parentAbsolutePath;
  }

  public String getParentAbsolutePath()
  {
    return m_parentAbsolutePath;
  }

  public void setCreationDate(Date creationDate)
  {
    CreationDate = creationDate;
  }

  public Date getCreationDate()
  {
    return CreationDate;
  }

  public void setLastModified(Date lastModified)
  {
    m_lastModified = lastModified;
  }

  public Date getLastModified()
  {
    return m_lastModified;
  }

  public void setLastModifier(String lastModifier)
  {
    LastModifier = lastModifier;
  }

  public String getLastModifier()
  {
    return LastModifier;
  }

  public void setOwner(String owner)
  {
    Owner = owner;
  }

  public String getOwner()
  {
    return Owner;
  }

  public void setType(String itemtype)
  {
    ItemType = itemtype;
  }

  public String getType()
  {
    return ItemType; 
  }

}
