package oracle.apps.xdo.service.report.saw.wrapper;

import java.util.Calendar;

/**
 * One catalog item of the analytics server. getType gives 0 Folder, 1 Link, 2 Object, 3 Missing,
 * 4 NoAccess.
 */
public interface SawItemInfo
{
  public String getPath();

  public void syncType();

  public int getType();

  public String getCaption();

  public int getAttributes();

  public Calendar getLastModified();

  public Calendar getCreated();

  public Calendar getAccessed();

  public String getSignature();
}
