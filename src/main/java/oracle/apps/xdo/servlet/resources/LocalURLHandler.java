package oracle.apps.xdo.servlet.resources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * A <code>URLHandler</code> for the local file system.
 */
public class LocalURLHandler implements URLHandler
{
  protected String m_rootPath;

  public LocalURLHandler(String rootPath)
  {
    m_rootPath = rootPath;
  }

  /**
   * Creates a folder
   * @param folderAbsPath The path of the folder to be created
   * @exception IOException if the creation of the folder fails
   */
  public void createFolder(String folderAbsPath)
    throws SecurityException, IOException
  {
    if (!check())
      throw new SecurityException(folderAbsPath);

    if (folderAbsPath == null)
      return;
    else
      folderAbsPath = folderAbsPath.trim();

    File f = toFile(m_rootPath+folderAbsPath, folderAbsPath);
    if (!f.exists())
    {
      if (!f.mkdirs())
        throw new OperationFailedException(folderAbsPath);
    }
    else
      throw new DuplicateResourceException(folderAbsPath);
  }

  /**
   * Creates a resource
   * @param absPath The absolute path of the resource to be created
   * @param content The content of the resource
   * @return True if the creation succeeded
   * @exception IOException Thrown if the creation of the resource fails
   */
  public boolean createResource(String absPath, InputStream content)
    throws IOException, SecurityException
  {
    if (!check())
      throw new SecurityException(absPath);

    if (absPath == null)
      return false;
    else
      absPath = absPath.trim();

    // Create the parent path
    File f = toFile(m_rootPath+absPath, absPath);
    File parentDir = new File(f.getParent());
    if (f.exists())
      throw new DuplicateResourceException(absPath);
    if (!parentDir.exists())
    {
      if (!parentDir.mkdirs())
        throw new OperationFailedException(absPath);
    }

    byte[] buf = new byte[8096];
    int byteRead = -1;
    BufferedOutputStream out = null;

    try
    {
      out = new BufferedOutputStream(new FileOutputStream(f));
      while ((byteRead = content.read(buf, 0, buf.length)) != -1)
        out.write(buf, 0, byteRead);
    }
    catch (IOException ioe)
    {
      Logger.log(ioe, 4);
      throw ioe;
    }
    finally
    {
      IOUtil.closeOutputStream(out);
      IOUtil.closeInputStream(content);
    }

    return true;
  }

  /**
   * Copies a folder or a resource to a new path in the repository
   * @param srcAbsPath The source path
   * @param destFolderAbsPath The destination folder to where the resource or folder will be copied.
   * @exception IOException if the copy operation fails
   */
  public void copy(String srcAbsPath, String destFolderAbsPath)
    throws IOException, SecurityException
  {
    copy(srcAbsPath, destFolderAbsPath, null);
  }

  /**
   * Copies a folder or a resource to a new path in the repository
   * @param srcAbsPath The source path
   * @param destFolderAbsPath The destination folder to where the resource or folder will be copied.
   * @param newName The new name of the resource
   * @exception IOException if the copy operation fails
   */
  public void copy(String srcAbsPath, String destFolderAbsPath, String newName)
    throws IOException, SecurityException
  {
    if (!check())
      throw new SecurityException(srcAbsPath);

    if (srcAbsPath == null || destFolderAbsPath == null)
    {
      return;
    }

    File srcFile = toFile(m_rootPath+srcAbsPath, srcAbsPath);
    if (!srcFile.exists())
    {
      // Source resource/folder does not exist
      throw new ResourceNotExistException(srcAbsPath);
    }

    String name = (newName == null) ? srcFile.getName() : newName;
    File destFolder = toFile(m_rootPath+destFolderAbsPath, destFolderAbsPath);
    File destFile = toFile(m_rootPath+destFolderAbsPath+
      File.separator+name, destFolderAbsPath+"/"+name);

    if (!destFolder.exists())
    {
      // Destination folder does not exist
      throw new ResourceNotExistException(destFolderAbsPath);
    }

    if (destFile.exists())
    {
      // Destination exists
      throw new DuplicateResourceException(destFolderAbsPath+"/"+name);
    }

    if (srcFile.isDirectory())
    {
      destFile.mkdir();
      copyDir(srcFile, destFile);
    }
    else
    {
      workaroundCopyFile(srcFile, destFile);
    }
  }

  /**
   * Deletes a folder or a resource
   * @param absPath The absolute path of the resource or folder to be deleted
   * @exception IOException if the deletion operation fails
   */
  public void delete(String absPath)
    throws IOException, SecurityException
  {
    if (!check())
      throw new SecurityException(absPath);

    if (absPath == null)
      return;
    else
      absPath = absPath.trim();

    File f = toFile(m_rootPath+absPath, absPath);
    if (f.exists())
    {
      if (!deleteDir(f))
        throw new OperationFailedException(absPath);
    }
  }

  /**
   * Checks if a resource or a folder exists on this data source
   * @param absPath The absolute path of the resource or folder
   * @return True if the resource or folder exists, otherwise false
   */
  public boolean exists(String absPath)
  {
    if (!check())
      throw new SecurityException(absPath);

    if (absPath == null)
      return false;
    else
      absPath = absPath.trim();

    File f = toFile(m_rootPath+absPath, absPath);
    return f.exists();
  }

  /**
   * Gets a resource or a folder with a particular absolute path
   * @param absPath The absolute path of the resource or folder
   * @return Resource asked, <code>null</code> if not found
   */
  public Resource getResource(String absPath)
    throws SecurityException
  {
    if (!check())
      throw new SecurityException(absPath);

    if (absPath == null)
      return null;
    else
      absPath = absPath.trim();

    File f = toFile(m_rootPath+absPath, absPath);
    return (f.exists() && f.canRead()) ? new FileResource(f) : null;
  }

  /**
   * Gets the children of the current resource. The return type can be Folder,
   * Resource or a subclass.
   * @param folderURL The URL of the root folder
   * @return An array of Resource objects, all children of the folder with the
   *  given url
   */
  public Resource[] list(String folderURL)
  {
    if (!check())
      throw new SecurityException(folderURL);

    Resource[] resources = null;

    File f = toFile(m_rootPath+folderURL, folderURL);
    if (f.exists() && f.isDirectory() && f.canRead())
    {
      File[] files = f.listFiles();
      if ((files == null) || (files.length == 0))
      {
        resources = new Resource[0];
      }
      else
      {
        resources = new Resource[files.length];

        for (int i=0; i<resources.length; i++)
          resources[i] = new FileResource(files[i]);
      }
    }
    else
    {
      resources = new Resource[0];
    }

    return resources;
  }

  /**
   * Moves a resource or a folder
   * @param srcAbsPath The absolute path of the resource or folder
   * @param destFolderAbsPath The destination folder absolute path
   * @exception IOException if the move operation fails
   */
  public void move(String srcAbsPath, String destFolderAbsPath)
    throws IOException, SecurityException
  {
    copy(srcAbsPath, destFolderAbsPath);
    delete(srcAbsPath);
  }


  /**
   * Rename a resource
   * @param absPath The absolute path of the resource or folder
   * @param newName The new name of the resource
   * @return The new path of the renamed resource
   * @exception IOException if the rename operation fails
   */
  public String rename(String absPath, String newName)
    throws IOException, SecurityException
  {
    if (!check())
      throw new SecurityException(absPath);

    if ((absPath != null) && (newName != null))
    {
      absPath = absPath.trim();
      newName = newName.trim();

      if ((absPath.length() == 0) || absPath.equals("/"))
        throw new SecurityException(absPath);

      String resourcePath = m_rootPath+absPath;

      File f = toFile(resourcePath, absPath);
      if (f.exists() && f.canWrite())
      {
        int lastSlash = resourcePath.lastIndexOf("/");
        if (lastSlash >= 0)
        {
          String newPath = resourcePath.substring(0, lastSlash)
            +"/"+newName;

          File newFile = toFile(newPath, newName);
          if (!newFile.exists())
          {
            if (f.renameTo(newFile))
              return newPath.substring(m_rootPath.length());
          }
          else if (!resourcePath.equals(newPath))
            throw new DuplicateResourceException(newName);
        }
      }
    }
    else
      return null;
    // No rename
    return absPath;
  }

  protected boolean check()
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    return user.hasRole("XMLP_ADMIN");
  }

  /**
   * Creates a file for the given path and makes sure it lies within the root path
   * @param path The full path of the file
   * @param relPath The repository path, reported if the file is outside the root
   * @return The file for the given path
   */
  private File toFile(String path, String relPath)
  {
    Path root = new File(m_rootPath).getAbsoluteFile().toPath().normalize();
    File f = new File(path);
    if (!f.getAbsoluteFile().toPath().normalize().startsWith(root))
      throw new SecurityException(relPath);
    return f;
  }

  /**
   * Copies a folder to the destination location
   * @param f
   * @param dest
   * @throws IOException
   */
  private void copyDir(File f, File dest)
    throws IOException
  {
    File[] files = f.listFiles();

    for (int i=0; i<files.length; i++)
    {
      File destFile =
        new File(dest.getAbsolutePath()+File.separator+files[i].getName());

      if (!destFile.exists())
      {
        if (files[i].isDirectory())
        {
          destFile.mkdir();
          copyDir(files[i], destFile);
        }
        else
        {
          workaroundCopyFile(files[i], destFile);
        }
      }
    }
  }

  /**
   * Copies a file using plain streams
   * @param src The source file
   * @param dest The destination file
   * @throws IOException
   */
  protected void workaroundCopyFile(File src, File dest) throws IOException
  {
    FileInputStream from = null;
    FileOutputStream to = null;
    try {
      from = new FileInputStream(src);
      to = new FileOutputStream(dest);
      byte[] buffer = new byte[10000];
      int bytesRead;
      while ((bytesRead = from.read(buffer)) != -1) {
        to.write(buffer, 0, bytesRead); // write
      }
    }
    finally {
      IOUtil.closeInputStream(from);
      IOUtil.closeOutputStream(to);
    }
  }

  /**
   * Deletes a directory
   * @throws IOException
   */
  protected boolean deleteDir(File dir) throws IOException
  {
    if (dir.isDirectory())
    {
      String[] children = dir.list();
      if (children != null) {
        for (int i=0; i<children.length; i++)
        {
          File f = new File(dir, children[i]);
          boolean success = deleteDir(new File(dir, children[i]));

          if (!success) {
            // Deletion failed then throw OperationFailedException
            throw new OperationFailedException(f.getAbsolutePath());
          }
        }
      }
    }

    // The directory is now empty so delete it
    return dir.delete();
  }
}
