/*
 * One catalog item as returned by getItemInfo and, in arrays, by getSubItems. It carries a path, a
 * kind, a caption, an attribute int, three Calendar times and a signature string.
 */
package oracle.apps.xdo.service.report.saw.soap.v4;

/**
 * Bean of the v4 analytics SOAP interface: one catalog item.
 */
public class ItemInfo implements java.io.Serializable
{
  private String path;
  /**
   * One of the shared ItemInfoType constants, or null until set.
   */
  private ItemInfoType type;
  private String caption;
  /**
   * A plain int that is not decoded here; 0 until set.
   */
  private int attributes;
  /**
   * The three Calendar fields store and return the same objects, so changing a returned Calendar
   * changes this item.
   */
  private java.util.Calendar lastModified;
  private java.util.Calendar created;
  private java.util.Calendar accessed;
  /**
   * Carried as given, with no check here.
   */
  private String signature;

  public ItemInfo()
  {
  }

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public ItemInfoType getType()
  {
    return type;
  }

  public void setType(ItemInfoType type)
  {
    this.type = type;
  }

  public String getCaption()
  {
    return caption;
  }

  public void setCaption(String caption)
  {
    this.caption = caption;
  }

  public int getAttributes()
  {
    return attributes;
  }

  public void setAttributes(int attributes)
  {
    this.attributes = attributes;
  }

  public java.util.Calendar getLastModified()
  {
    return lastModified;
  }

  public void setLastModified(java.util.Calendar lastModified)
  {
    this.lastModified = lastModified;
  }

  public java.util.Calendar getCreated()
  {
    return created;
  }

  public void setCreated(java.util.Calendar created)
  {
    this.created = created;
  }

  public java.util.Calendar getAccessed()
  {
    return accessed;
  }

  public void setAccessed(java.util.Calendar accessed)
  {
    this.accessed = accessed;
  }

  public String getSignature()
  {
    return signature;
  }

  public void setSignature(String signature)
  {
    this.signature = signature;
  }
}
