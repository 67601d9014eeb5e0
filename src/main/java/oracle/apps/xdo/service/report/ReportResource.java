/*
 * Carries descriptive data about one report resource (display name, title, type, description,
 * owner, creation and last-modified dates) through plain getters and setters with no checks, so
 * every field stays null until it is set.
 */
package oracle.apps.xdo.service.report;

import java.util.Date;

public class ReportResource
{
  protected String displayName = null;

  protected String title = null;

  protected String type = null;

  protected String description = null;

  protected Date creationDate = null;

  protected Date lastModifiedDate = null;

  protected String owner = null;

  public ReportResource()
  {
  }

  public void setDisplayName(String aName)
  {
    displayName = aName;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setTitle(String aTitle)
  {
    title = aTitle;
  }

  public String getTitle()
  {
    return title;
  }

  public void setType(String aType)
  {
    type = aType;
  }

  public String getType()
  {
    return type;
  }

  public void setDescription(String aDescription)
  {
    description = aDescription;
  }

  public String getDescription()
  {
    return description;
  }

  public void setCreationDate(Date aDate)
  {
    creationDate = aDate;
  }

  /**
   * The stored Date object is handed out and taken in as is; since Date is mutable, changing it
   * outside also changes this resource's value.
   */
  public Date getCreationDate()
  {
    return creationDate;
  }

  public void setLastModifiedDate(Date aDate)
  {
    lastModifiedDate = aDate;
  }

  public Date getLastModifiedDate()
  {
    return lastModifiedDate;
  }

  public void setOwner(String anOwner)
  {
    owner = anOwner;
  }

  public String getOwner()
  {
    return owner;
  }
}
