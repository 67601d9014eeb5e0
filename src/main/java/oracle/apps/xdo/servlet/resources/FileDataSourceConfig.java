/*
 * Locates the data source file DataSource/datasources.xml under the admin folder and exposes it as
 * input and output streams, plus two static checks that FileConfigProvider.readDataSource runs
 * before parsing.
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
 * Configuration of Data connection information<br>
 * 
 * @see FileConfigProvider
 */
public class FileDataSourceConfig extends DataSourceConfigImpl
{
  public InputStream getInputStream() throws ResourceNotFoundException
  {
      String adminFolderPath = GlobalContext.getAdminFolder();
      File f = new File( adminFolderPath +"/DataSource/datasources.xml" );

      if( f.exists() && f.canRead() )
      {
          try {
              return new FileInputStream( f );
          } catch ( FileNotFoundException e ) {
              Logger.log( e, 4);
          }
      }

      throw new ResourceNotFoundException( adminFolderPath +"/DataSource/datasources.xml" );
  }

  /**
   * Creates the file if it is missing, and FileOutputStream then truncates it, so the caller must
   * write the whole document and close the stream.
   */
  public OutputStream getOutputStream() throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();
    File f = new File( adminFolder +"/DataSource/datasources.xml" );

    try
    {
       if( !f.exists() )
         f.createNewFile();

       return new FileOutputStream( f );
    }
    catch( FileNotFoundException e )
    {
      throw new ResourceNotFoundException( adminFolder +"/DataSource/datasources.xml" );
    }
    catch( IOException e )
    {
      throw new ResourceNotFoundException( adminFolder +"/DataSource/datasources.xml" );
    }
    
  }


  /**
   * Returns -1 both when the file is missing and when it exists but cannot be read, whereas
   * fileExists reports existence alone.
   */
  public static long lastModified()
  {
    String adminFolder = GlobalContext.getAdminFolder();

    File f = new File( adminFolder +"/DataSource/datasources.xml" );
    if( f.exists() && f.canRead() )
    {
      return f.lastModified();
    }

    return -1;
  }


  public static boolean fileExists()
  {
    String adminFolder = GlobalContext.getAdminFolder();
    File f = new File( adminFolder +"/DataSource/datasources.xml" );
    return f.exists();
  }
}
