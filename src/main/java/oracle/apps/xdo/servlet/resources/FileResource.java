/*
 * Wraps a local file as a repository resource, working out once in the constructor its
 * repository-relative path, parent path, display name and type. The path is normalized to forward
 * slashes and loses any report-folder or home-folder prefix. Directory names ending "~~" mark
 * container folders, and files inside one take their display name from the parent. The getters
 * return these stored values; only the display name and the translation change later.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;

public class FileResource implements TranslatableResource
{
  private File m_file;
  private String m_absPath;
  private String m_parentPath;
  private String m_displayName;
  private short m_resourceType;

  private Resource m_translation;

  public FileResource(File f)
  {
    m_file = f;
    m_absPath = m_file.getPath();
    // Forward slashes make the prefix tests and the lastIndexOf("/") below work for Windows paths.
    m_absPath = m_absPath.replace('\\', '/');

    // The report folder is tested before the home folder: with report folder "/r",
    // "/r/Sales/a.xdo" becomes "/Sales/a.xdo".
    if (m_absPath.startsWith(GlobalContext.getReportFolder()))
    {
      m_absPath = m_absPath.substring(GlobalContext.getReportFolder().length());
      if (m_absPath.length() == 0)
        m_absPath = "/";
    }
    else if (m_absPath.startsWith(GlobalContext.getHomeFolder()))
    {
      m_absPath = m_absPath.substring(GlobalContext.getHomeFolder().length());
      if (m_absPath.length() == 0)
        m_absPath = "/";
    } else if (m_absPath.contains("~~")) {
      // Outside both roots, a "~~" path is cut at its last "~~": "x/Foo~~/a.rtf" becomes "x/Foo".
      m_absPath = m_absPath.substring(0, m_absPath.lastIndexOf("~~"));
    }
    if (m_absPath.equals("/"))
      m_parentPath = "";
    else
    {
      // "/Sales/a.xdo" gives "/Sales", while "/a.xdo" has its slash at 0 and gives "/".
      int i = m_absPath.lastIndexOf("/");
      m_parentPath = (i == 0) ? "/" : m_absPath.substring(0, i);
    }

    m_displayName = m_file.getName();
    // The lowercase copy is only used for suffix tests, so the display name keeps its original
    // case.
    String displayName = m_displayName.toLowerCase();
    if (f.isDirectory())
    {
      if (displayName.endsWith("~~")) {
        m_resourceType = Resource.CONTAINER_FOLDER;
        m_displayName = ResourceServiceUtil.createDisplayName(m_parentPath);
      } else {
        m_resourceType = Resource.FOLDER;
      }
    }
    else if (displayName.endsWith(".xdo") || displayName.endsWith(".xdm"))
    {
      m_resourceType = Resource.REPORT;
      // Cut off extension
      m_displayName = m_displayName.substring(0, m_displayName.length()-4);
    }
    else
    {
      String extension = "";
      int lastDot = displayName.lastIndexOf(".");
      if (lastDot > -1)
        extension = displayName.substring(lastDot);

      // The extension includes its dot, and a name without a dot looks up the empty string.
      m_resourceType = ResourceTypes.getType(extension);

      String p = f.getAbsolutePath();
      if (p.contains("~~"))
      {
        // Files under a container folder show a name built from their parent directory, not their
        // own name.
        m_displayName = ResourceServiceUtil.createDisplayName(f.getParent());
      } else {
        // Cut off extension
        m_displayName = (lastDot > -1) ? m_displayName.substring(0, lastDot) : m_displayName;
      }
    }
  }

  public String getDisplayName()
  {
    return m_displayName;
  }

  public String getFileName()
  {
    return m_file.getName();
  }

  public void setDisplayName(String name)
  {
    m_displayName = name;
  }

  public String getAbsolutePath()
  {
    return m_absPath;
  }

  public InputStream getInputStream()
  {
    try
    {
      return new FileInputStream(m_file);
    }
    catch (FileNotFoundException e)
    {
      // A missing or unreadable file is logged and yields null, which callers must check for.
      Logger.log(e, 4);
      return null;
    }
  }

  public long getCreationDate()
  {
    // The creation date is reported as the last-modified time.
    return m_file.lastModified();
  }

  public long lastModified()
  {
    return (m_file != null)?m_file.lastModified():-1;
  }

  public String getLastModifier()
  {
    return null;
  }

  public String getOwner()
  {
    return null;
  }

  public boolean isFolder()
  {
    // Only FOLDER counts, so a CONTAINER_FOLDER reports false here.
    return (m_resourceType == FOLDER);
  }

  public short getResourceType()
  {
    return m_resourceType;
  }

  public String getParentPath()
  {
    return m_parentPath;
  }

  public Resource getTranslation()
  {
    return m_translation;
  }

  public void setTranslation(Resource translation)
  {
    m_translation = translation;
  }
}
