package oracle.apps.xdo.servlet.config.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;

import oracle.apps.xdo.common.log.Logger;

/**
 * Build number and date of the web application, read from the manifest the
 * build writes into the war (/META-INF/MANIFEST.MF, entries
 * Implementation-Version and Build-Date). Both are null when the manifest
 * or the entry is missing.
 */
public class BuildInfo
{
  private static final String ATTRIBUTE = BuildInfo.class.getName();

  private String m_buildNumber;
  private String m_buildDate;

  private BuildInfo(Attributes attributes)
  {
    if (attributes != null)
    {
      m_buildNumber = attributes.getValue("Implementation-Version");
      m_buildDate = attributes.getValue("Build-Date");
    }
  }

  public static synchronized BuildInfo getBuildInfo(ServletContext context)
  {
    BuildInfo info = (BuildInfo) context.getAttribute(ATTRIBUTE);
    if (info == null)
    {
      Attributes attributes = null;
      InputStream in = context.getResourceAsStream("/META-INF/MANIFEST.MF");
      if (in != null)
      {
        try
        {
          attributes = new Manifest(in).getMainAttributes();
        }
        catch (IOException e)
        {
          Logger.log(e, Logger.EXCEPTION);
        }
        finally
        {
          try
          {
            in.close();
          }
          catch (IOException e)
          {
            Logger.log(e, Logger.EXCEPTION);
          }
        }
      }
      info = new BuildInfo(attributes);
      context.setAttribute(ATTRIBUTE, info);
    }
    return info;
  }

  public String getBuildNumber() { return m_buildNumber; }

  public String getBuildDate() { return m_buildDate; }
}
