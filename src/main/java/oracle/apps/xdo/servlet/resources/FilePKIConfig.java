/*
 * Supplies the PKI configuration as streams over a fixed file, Security/pkiconfig.xml under the
 * admin folder. Reads open the file only when it exists and is readable. Writes create the file if
 * it is absent and then open it for output. Every failure is reported as a
 * ResourceNotFoundException naming that path.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;

public class FilePKIConfig extends PKIConfig
{
  public InputStream getInputStream() throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();
    File f = new File(adminFolder+"/Security/pkiconfig.xml");
    // The file can still vanish between this check and the open, so the catch below logs that case
    // and falls through to the same exception.
    if (f.exists() && f.canRead())
    {
      try
      {
        return new FileInputStream(f);
      }
      catch (FileNotFoundException e)
      {
        Logger.log(e.getMessage(), 4);
      }
    }

    // Reached when the file is missing, is unreadable or failed to open.
    throw new ResourceNotFoundException(adminFolder+"/Security/pkiconfig.xml");
  }

  public OutputStream getOutputStream() throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();
    File f = new File(adminFolder+"/Security/pkiconfig.xml");
    try {
      if (!f.exists()) {
        f.createNewFile();
      }
      // FileOutputStream truncates an existing file, so the caller must write the whole
      // configuration.
      return new FileOutputStream(f);
    }
    catch (FileNotFoundException e) {
      throw new ResourceNotFoundException(adminFolder+"/Security/pkiconfig.xml");
    }
    catch (IOException e) {
      throw new ResourceNotFoundException(adminFolder+"/Security/pkiconfig.xml");
    }
  }
}
