package oracle.apps.xdo.servlet.resources;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataSource;

public abstract class LOBResource implements TranslatableResource
{
  protected String m_displayName;
  // resource physical name
  protected String m_fileName;
  protected String m_absolutePath;
  // Path as given (contains ~~ if it belongs to a container folder), used by getRealPath
  protected String m_realPath;
  protected String m_parentPath;
  protected DataSource m_dataSource;
  protected String m_owner;
  protected long m_creationDate;
  protected String m_lastModifier;
  protected long m_modificationDate;
  protected boolean m_isContainer;
  protected short m_resourceType;

  private Resource m_translation;


  public String getDisplayName()
  {
    return m_displayName;
  }

  public String getFileName()
  {
    return m_fileName;
  }

  public String getAbsolutePath()
  {
    return m_absolutePath;
  }

  public String getRealPath()
  {
    return m_realPath;
  }

  public String getParentPath()
  {
    return m_parentPath;
  }

  public long getCreationDate()
  {
    return m_creationDate;
  }

  public long lastModified()
  {
    return m_modificationDate;
  }

  public String getLastModifier()
  {
    return m_lastModifier;
  }

  public String getOwner()
  {
    return m_owner;
  }

  public boolean isFolder()
  {
    return m_isContainer;
  }

  public short getResourceType()
  {
    return m_resourceType;
  }

  /**
   * Sets the resource type
   * @param type The resource type
   */
  protected void setResourceType(short type)
  {
    m_resourceType = type;
  }

  /**
   * Sets the display name of this resource
   * @param displayName The display name
   */
  protected void setDisplayName(String displayName)
  {
    m_displayName = displayName;
    if (displayName != null)
    {
      displayName = displayName.toLowerCase();

      if (displayName.endsWith(".xdo"))
      {
        m_resourceType = REPORT;
        // Cut off extension
        m_displayName = m_displayName.substring(0,
          m_displayName.length()-4);
      }
      else if (displayName.endsWith(".gif") || displayName.endsWith(".jpg"))
      {
        m_resourceType = UNKNOWN;
        // Cut off the last 4 characters. The files ends with .gif or .jpg
        m_displayName = m_displayName.substring(0,
          m_displayName.length()-4);
      }
      else if (isFolder())
      {
        if (displayName.endsWith("~~")) {
          m_resourceType = Resource.CONTAINER_FOLDER;
          m_displayName = ResourceServiceUtil.createDisplayName(m_displayName);
        } else {
          m_resourceType = FOLDER;
        }
      }
      else
      {
        int lastDot = displayName.lastIndexOf(".");

        if (lastDot > 0)
        {
          String extension = displayName.substring(lastDot);
          short resourceType = ResourceTypes.getType(extension);
          m_resourceType = resourceType;

          int containerSuffixPosition = -1;
          if (m_realPath != null && (containerSuffixPosition = m_realPath.lastIndexOf("~~")) > 0)
          {
            String realParentPath = m_realPath.substring(0, containerSuffixPosition);
            m_displayName = ResourceServiceUtil.createDisplayName(realParentPath);
          } else {
            // Cut off extension
            m_displayName = m_displayName.substring(0, m_displayName.length() - extension.length());
          }
        }
      }
    }
  }

  /**
   * Sets the file name of this resource
   * @param fileName The file name
   */
  protected void setFileName(String fileName)
  {
    m_fileName = fileName;
  }

  /**
   * Sets the absolute path of this resource
   * @param absPath The absolute path
   */
  protected void setAbsolutePath(String absPath)
  {
    m_realPath = absPath;
    m_absolutePath = absPath;
    if (m_absolutePath.endsWith("/")) {
      m_absolutePath = m_absolutePath.substring(0, m_absolutePath.length() - 1);
    }

    int containerFolderIndex = -1;
    if (m_absolutePath.startsWith(GlobalContext.getReportFolder()))
    {
      m_absolutePath = m_absolutePath.substring(
        GlobalContext.getReportFolder().length());
      if (m_absolutePath.length() == 0)
        m_absolutePath = "/";
    }
    else if (m_absolutePath.startsWith(GlobalContext.getHomeFolder()))
    {
      m_absolutePath = m_absolutePath.substring(
        GlobalContext.getHomeFolder().length());
    } else if ((containerFolderIndex = m_absolutePath.lastIndexOf("~~")) > 0) {
      m_absolutePath = m_absolutePath.substring(0, containerFolderIndex);
    }
    if ("".equals(m_absolutePath) || m_absolutePath.equals("/"))
      m_parentPath = "";
    else
    {
      int i = m_absolutePath.lastIndexOf("/");
      m_parentPath = (i == 0) ? "/" : m_absolutePath.substring(0, i);
    }
  }

  protected void setDataSource(DataSource ds)
  {
    m_dataSource = ds;
  }

  /**
   * Sets the owner of this resource
   * @param owner the owner of this resource
   */
  protected void setOwner(String owner)
  {
    m_owner = owner;
  }

  /**
   * Sets the creation date of this resource
   * @param creationDate the creation date of this resource
   */
  protected void setCreationDate(long creationDate)
  {
    m_creationDate = creationDate;
  }

  /**
   * Sets the last modifier of this resource
   * @param modifier the last modifier of this resource
   */
  protected void setLastModifier(String modifier)
  {
    m_lastModifier = modifier;
  }

  /**
   * Sets the last modification date of this resource
   * @param modificationDate the last modification date of this resource
   */
  protected void setModificationDate(long modificationDate)
  {
    m_modificationDate = modificationDate;
  }

  /**
   * Sets if this resource is a container or not.
   * @param isContainer true if the resource is a container, otherwise false
   */
  protected void setContainer(boolean isContainer)
  {
    m_isContainer = isContainer;

    if (isContainer)
    {
      if (m_fileName != null && m_fileName.endsWith("~~")) {
        m_resourceType = CONTAINER_FOLDER;
      } else {
        m_resourceType = FOLDER;
      }
    }
  }

  public Resource getTranslation()
  {
    return m_translation;
  }

  /**
   * This method sets the translation of this resource
   * @param translation The translation
   */
  public void setTranslation(Resource translation)
  {
    m_translation = translation;
  }
}
