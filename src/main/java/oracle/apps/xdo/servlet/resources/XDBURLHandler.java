/*
 * Meets the URLHandler interface with methods that do no repository work. exists reports false,
 * lookups return null or an empty array, and createResource and rename return false and null.
 * Folder creation, copy, move and delete return without effect or exception.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.IOException;
import java.io.InputStream;

public class XDBURLHandler implements URLHandler
{
  /**
   * Stored exactly as given at construction and visible to subclasses.
   */
  protected String m_rootPath;


  public XDBURLHandler(String rootPath)
  {
    m_rootPath = rootPath;
  }

  public void createFolder(String folderAbsPath) throws SecurityException, IOException
  {
  }

  public boolean createResource(String absPath, InputStream content) throws IOException, SecurityException
  {
    return false;
  }

  public void copy(String srcAbsPath, String destFolderAbsPath) throws IOException, SecurityException
  {
  }

  public void copy(String srcAbsPath, String destFolderAbsPath, String newName) throws IOException, SecurityException
  {
  }

  public void delete(String absPath) throws IOException, SecurityException
  {
  }

  public boolean exists(String absPath)
  {
      return false;
  }

  public Resource getResource(String url) throws SecurityException
  {
      return null;
  }

  public Resource[] list(String folderURL)
  {
      // An empty array instead of null lets callers loop over the result without a null check.
      return new Resource[0];
  }

  public void move(String srcAbsPath, String destFolderAbsPath) throws IOException, SecurityException
  {
  }

  public String rename(String absPath, String newName) throws IOException, SecurityException
  {
    return null;
  }
}
