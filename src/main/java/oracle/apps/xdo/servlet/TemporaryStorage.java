package oracle.apps.xdo.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import oracle.apps.xdo.common.log.Logger;

/**
 * This class retrieves the temporary storage to write to, if any, or null if none exists,
 * so other parts of the code can use the temporary storage if needed
 */

public class TemporaryStorage 
{
  private static String s_tempDir;
  static    {
    // Read only once, at class load, from the cache directory rather than DIR_SYSTEM_TEMP. If
    // APPLICATION_ROOT_PATH is missing, the path starts with "null".
    s_tempDir = SystemProperties.getProperty(SystemProperties.APPLICATION_ROOT_PATH) + 
                                             SystemProperties.getProperty(SystemProperties.DIR_CACHE)+"/";
    File tempDir = new File(s_tempDir);

    //--------------------------------------------------------------------
    // try to access temporary directory, if it does not exists or cannot
    // be accessed, mark the temporary as null so the system will try to
    // use its own temporary file
    //--------------------------------------------------------------------
    if (!tempDir.exists() || !tempDir.canWrite())
    {
      Logger.log("Can not write to temporary directory: " + s_tempDir, 6);

      // This fallback is used as given, so it must end with a separator for file names to fall
      // inside it.
      s_tempDir = GlobalContext.getProperty(SystemProperties.TEMPORARY_DIRECTORY);
      if (s_tempDir != null)
      {
        tempDir = new File(s_tempDir);
        if (!tempDir.exists() || !tempDir.canWrite())
        {
          Logger.log("Can not write to temporary directory: " + s_tempDir, 6);
          // With no directory, getFile uses the JVM default temp directory, getInputStream returns
          // null, and close(String) does nothing.
          s_tempDir = null;
        }
      }
    }
  }
       
  //--------------------------------------------------------------------
  // Get temporary file in string format with random name under the
  // designated temporary directory
  //--------------------------------------------------------------------
  public static File getFile() throws IOException
  {
    if (s_tempDir != null)
    {
      StringBuffer tempBuf = new StringBuffer();
      File tempFile = null;
      do
      {
        tempBuf = new StringBuffer(200);
        tempBuf.append(s_tempDir);
        
        // Ranges over 0 to 99999999, giving names such as "xmlp4213.tmp". The loop retries until
        // the name is unused; only a name is chosen here and no file is created.
        int fileNo = (int)(Math.random() * 100000000);
        tempBuf.append("xmlp").append(fileNo);

        tempBuf.append(".tmp");

        tempFile = new File(tempBuf.toString());

      } while (tempFile.exists());
      return tempFile;
    }
    else
    {
      int fileNo = (int)(Math.random() * 100000000);
      // Unlike the branch above, this creates an empty file in the JVM default temp directory.
      File f = File.createTempFile("xmlp"+fileNo, ".tmp");
      return f;
    }

  }

  /**
   * Returns null when there is no directory or the file is missing, unreadable or cannot be
   * opened. The caller must close the stream.
   */
  public static InputStream getInputStream(String fileName)
  {
    if (s_tempDir != null)
    {
      File f = new File( s_tempDir + fileName);
      if (f.exists() && f.canRead())
      {
        try
        {
          return new FileInputStream(f);
        }
        catch(FileNotFoundException fnfe)
        {
          return null;
        }
      }    
    }
    
    return null;
  }
   
  public static void close(File f)
  {
    if (f != null)
      f.delete();
  }

  public static void close(String fileName)
  {
    if (s_tempDir == null)
      return;   
    close(new File( s_tempDir + fileName));
  }
    
      
  
}
