/*
 * Reads and writes the CUPS configuration file at the admin folder path plus CUPS_CONFIG, and
 * turns every failure to open it into ResourceNotFoundException carrying the full path.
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

/**
 * Local File-System based CUPS Config handler
 */
public class FileCUPSConfig extends CUPSConfig
{
  @Override
  public InputStream getInputStream()
    throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();
    File f = new File( adminFolder + ConfigProvider.CUPS_CONFIG );
    // A missing or unreadable file throws at once. If opening fails after the check, the message
    // is logged at level 4 and the same exception follows.
    if( f.exists() && f.canRead() )
    {
      try
      {
        return new FileInputStream( f );
      }
      catch ( FileNotFoundException e )
      {
        Logger.log(e.getMessage(), 4);
      }
    }
    throw new ResourceNotFoundException( adminFolder + ConfigProvider.CUPS_CONFIG );
  }

  @Override
  public OutputStream getOutputStream()
    throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();
    File f = new File( adminFolder + ConfigProvider.CUPS_CONFIG );
    try
    {
      // A missing file is created first. FileOutputStream then truncates any existing content, so
      // callers must write the whole configuration.
      if( !f.exists() )
      {
        f.createNewFile();
      }
      return new FileOutputStream( f );
    }
    catch( FileNotFoundException fe )
    {
      throw new ResourceNotFoundException( adminFolder + ConfigProvider.CUPS_CONFIG );
    }
    catch( IOException ie)
    {
      throw new ResourceNotFoundException( adminFolder + ConfigProvider.CUPS_CONFIG );
    }
  }


}
