/*
 * Type-safe enumeration of catalog item kinds. It has five shared constants, found by their string
 * through a static map that each constructor call fills.
 */
package oracle.apps.xdo.service.report.saw.soap.v4;

import java.util.HashMap;

/**
 * Enumeration of the v4 analytics SOAP interface: the kind of a catalog item.
 */
public class ItemInfoType implements java.io.Serializable
{
  /**
   * Declared before the constants so the map exists when their constructors register. Moved below
   * them, the first put would throw NullPointerException.
   */
  private static final HashMap sValues = new HashMap();

  private final String mValue;

  protected ItemInfoType(String value)
  {
    mValue = value;
    sValues.put(value, this);
  }

  public static final ItemInfoType Folder = new ItemInfoType("Folder");
  public static final ItemInfoType Link = new ItemInfoType("Link");
  public static final ItemInfoType Object = new ItemInfoType("Object");
  public static final ItemInfoType Missing = new ItemInfoType("Missing");
  public static final ItemInfoType NoAccess = new ItemInfoType("NoAccess");

  public String getValue()
  {
    return mValue;
  }

  public static ItemInfoType fromValue(String value)
  {
    ItemInfoType type = (ItemInfoType) sValues.get(value);
    // An unknown or null value throws; for example "folder" fails because the keys are
    // case-sensitive.
    if (type == null)
      throw new IllegalArgumentException("Unknown item type: " + value);
    return type;
  }

  public static ItemInfoType fromString(String value)
  {
    return fromValue(value);
  }

  public String toString()
  {
    return mValue;
  }

  private java.lang.Object readResolve()
  {
    // Returns the registered constant, so deserialized copies stay identical to Folder, Link and
    // the rest and == stays valid.
    return fromValue(mValue);
  }
}
