/*
 * Wraps one v3 catalog ItemInfo behind the SawItemInfo interface, forwarding path, caption,
 * attributes, timestamps and signature straight to the wrapped record. The item kind is handled
 * differently: the constructor calls syncType once to turn the SOAP enum into an int cached in
 * mItemType, and getType reads that cached code.
 */
package oracle.apps.xdo.service.report.saw.wrapper.v3;

import java.util.Calendar;

import oracle.apps.xdo.service.report.saw.soap.v3.ItemInfo;
import oracle.apps.xdo.service.report.saw.soap.v3.ItemInfoType;
import oracle.apps.xdo.service.report.saw.wrapper.SawItemInfo;

public class SawItemInfoImpl 
  implements SawItemInfo
{
  protected ItemInfo mItemInfo;
  /**
   * Cached kind code: 0 folder, 1 link, 2 object, 3 missing, 4 no access; refreshed only when
   * syncType runs.
   */
  protected int      mItemType;

  public SawItemInfoImpl( ItemInfo anInfo)
  {
    this.mItemInfo = anInfo;
    syncType();
  }

  public String getPath()
  {
    return this.mItemInfo.getPath();
  }

  public void syncType()
  {
    // Matches by the enum's getValue strings; Link maps to 1 and Object to 2, so a link item
    // yields getType() == 1.
    ItemInfoType type= this.mItemInfo.getType();
    if( type.getValue().equals(ItemInfoType.Folder.getValue()))
      this.mItemType = 0;
    else if( type.getValue().equals(ItemInfoType.Object.getValue()))
      this.mItemType = 2;
    else if( type.getValue().equals(ItemInfoType.Link.getValue()))
      this.mItemType = 1;
    else if( type.getValue().equals(ItemInfoType.Missing.getValue()))
      this.mItemType = 3;
    else if( type.getValue().equals(ItemInfoType.NoAccess.getValue()))
      this.mItemType = 4;
  }

  public int     getType()
  { 
    return this.mItemType;
  }

  public String      getCaption()
  {
    return this.mItemInfo.getCaption();
  }

  public int       getAttributes()
  {
    return this.mItemInfo.getAttributes();
  }

  public Calendar getLastModified()
  {
    return this.mItemInfo.getLastModified();
  }

  public Calendar getCreated()
  {
    return this.mItemInfo.getCreated();
  }

  public Calendar getAccessed()
  {
    return this.mItemInfo.getAccessed();
  }

  public String      getSignature()
  {
    return this.mItemInfo.getSignature();
  }
}
