/*
 * Serves the server's file-based configuration stored under the admin folder from GlobalContext:
 * the data source list, the delivery and security files, arbitrary admin resources, and advisory
 * locks on them. Methods that take a caller path append it to their base folder and then pass the
 * resulting File to isWithin, which compares canonical paths and rejects anything that resolves
 * outside that folder. The data source configuration is cached, and readDataSource parses it again
 * only when the file's modification time changes; getDataSourceConfig checks this at most every 30
 * seconds. writeResource writes to a temporary sibling file and renames it over the target.
 * getLock returns a FileLockImpl whose release deletes the '.lock' file that getLock created.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.DataConnHandler;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Management of file based configuration information<br>
 *
 */
public class FileConfigProvider implements ConfigProvider
{
  /**
   * Modification time of the data source file at the last successful parse; -1 before any parse or
   * after a failed one, which makes the next read parse again.
   */
  protected long m_dataSourceTimestamp = -1;
  /**
   * Time of the last readDataSource call made from getDataSourceConfig; starting at -1 makes the
   * first call read at once.
   */
  protected long m_dataSourceLastRead = -1;
  /**
   * Cached data source configuration; stays null until readDataSource assigns it, which does not
   * happen while the file exists but lastModified reports 0 or less.
   */
  protected FileDataSourceConfig m_dataSourceConfig;
  /**
   * The CUPS and PKI objects are created once per provider and returned as they are by their
   * getters.
   */
  protected FileCUPSConfig m_cupsConfig = new FileCUPSConfig();
  protected FilePKIConfig m_pkiConfig = new FilePKIConfig();

  public FileConfigProvider()
  {}


  /*--------------------------------------------------------------
   * Implementation of ConfigProvider
   *--------------------------------------------------------------*/
  public synchronized DataSourceConfig getDataSourceConfig()
  {
    return getDataSourceConfig( false );
  }

  /**
   * Synchronized, so two callers of this method never run readDataSource at the same time.
   */
  public synchronized DataSourceConfig getDataSourceConfig( boolean force )
  {
    long now = System.currentTimeMillis();

    // Check the data source file at most every 30 seconds unless forced
    if(force || now - m_dataSourceLastRead > 30L * 1000L )
    {
        // Even when forced, readDataSource parses again only if the file's modification time
        // differs from the cached one; otherwise the cached object is returned unchanged.
        readDataSource( force );
        // The read time is recorded even after a failed parse, so a broken file is retried once
        // the next 30 second window has passed.
        m_dataSourceLastRead = now;
    }

    return m_dataSourceConfig;
  }

  public CUPSConfig getCUPSConfig () {
      return m_cupsConfig;

  }

  public PKIConfig getPKIConfig() {
      return m_pkiConfig;
  }

  /**
   * Builds the file by plain concatenation with the admin folder, so absPath should start with a
   * separator; unlike writeResource, no '/' is prepended. Returns null for a null path, for a
   * missing or unreadable file, or for a path whose canonical form lies outside the admin folder.
   */
  public  Resource getResource( String absPath )
  {
    if( absPath == null )
      return null;

    absPath = absPath.trim();

    File f = new File( GlobalContext.getAdminFolder() + absPath );

    if( f.exists() && f.canRead() && isWithin( GlobalContext.getAdminFolder(), f ) )
    {
      FileResource r = new FileResource( f );
      return r;
    }

    return null;
  }

  public Resource getToolResource( String absPath )
  {
    if( absPath == null )
      return null;

    absPath = absPath.trim();

    String adminFolder = GlobalContext.getAdminFolder();
    // Assumes the admin folder path contains 'Admin'. The Tools folder is the text before its last
    // occurrence plus '/Tools', so '/srv/xdo/Admin' gives '/srv/xdo//Tools', which File normalizes
    // to '/srv/xdo/Tools'. With no 'Admin' in the path, lastIndexOf returns -1 and substring
    // throws StringIndexOutOfBoundsException.
    String toolFolder = adminFolder.substring( 0, adminFolder.lastIndexOf( "Admin" ) ) + "/Tools";
    File f = new File( toolFolder + absPath );

    if( f.exists() && f.canRead() && isWithin( toolFolder, f ) )
    {
      FileResource r = new FileResource( f );
      return r;
    }

    return null;
  }

  public boolean deleteResource( String absPath )
  {
    if( absPath == null )
      return false;

    absPath = absPath.trim();

    // An empty path or '/' would resolve to the admin folder itself, so both are refused.
    if( absPath.length() == 0 || absPath.equals( "/" ) )
      return false;

    File f = new File( GlobalContext.getAdminFolder() + absPath );

    if( !isWithin( GlobalContext.getAdminFolder(), f ) )
      return false;

    // A path that does not exist counts as already deleted and returns true; File.delete returns
    // false for a directory that is not empty.
    if( f.exists() )
      return f.delete();

    return true;
  }

  /**
   * Replaces the file at absPath with the stream's content by writing a randomly named sibling and
   * renaming it over the target, so a failed copy leaves the target untouched. It needs a resource
   * root path that is set and exists, even though the file itself is written under the admin
   * folder.
   */
  public boolean writeResource( String absPath, InputStream content )
  {
    String rootPath = GlobalContext.getResourceRootPath();
    if( rootPath == null )
      return false;

    File rep = new File( rootPath );

    if( !rep.exists() )
      return false;

    // Prepends '/' so that 'Security/a.xml' and '/Security/a.xml' name the same file under the
    // admin folder.
    if( absPath != null && !absPath.startsWith( File.separator ) && !absPath.startsWith( "/" ) )
      absPath = "/" + absPath;

   File f = new File( GlobalContext.getAdminFolder() + absPath );

    if( !isWithin( GlobalContext.getAdminFolder(), f ) )
      return false;

    // Missing parent folders are created; if the parent exists as a plain file, the write fails.
    File parentDir = new File( f.getParent() );

    if( !parentDir.exists() )
    {
      if( !parentDir.mkdirs() )
      {
        Logger.log( new IOException( "Failed to create folder: " + parentDir.getAbsolutePath() ) );
        return false;
      }
    }
    else if( !parentDir.isDirectory() )
    {
      Logger.log( new IOException( "Failed to create folder: " + parentDir.getAbsolutePath() ) );
      return false;
    }

     boolean success = false;
     int limit = 0;
     File tempFile = null;

     // The temp name is the target path plus a random number below 1,000,000, for example
     // '/Security/a.xml' with suffix 48213 becomes '/Security/a.xml48213' in the same folder,
     // which keeps the later rename inside one directory. Up to 10 names that already exist are
     // skipped before giving up.
     while( !success && limit < 10 )
     {
       int suffix = (int)(1000000*Math.random());
       String tempPath = absPath + suffix;

       tempFile = new File( GlobalContext.getAdminFolder() + tempPath );

       if( tempFile.exists() )
       {
         limit++;
         continue;
       }

       FileOutputStream out = null;

       try
       {
         success = tempFile.createNewFile();

         // A null content still creates an empty temp file, so the target ends up as an empty
         // file.
         if( content != null )
         {
           out = new FileOutputStream( tempFile );

           IOUtil.readWrite( content, out );
         }
       }
       catch( IOException ioe )
       {
         // Any I/O failure removes the partial temp file and abandons the write without touching
         // the target.
         Logger.log( ioe, 4 );
         IOUtil.closeOutputStream( out );

         if( tempFile.exists() )
          tempFile.delete();

         return false;
       } finally
       {
         IOUtil.closeOutputStream( out );
       }
     }

     if( success )
     {
       // Replace resource
       if( f.exists() && !f.delete() )
          Logger.log( "Failed to delete " + f.getAbsolutePath(), 5 );

       // If the rename fails, the temp file is removed and false is returned; by then the old file
       // may already have been deleted.
       if( tempFile.renameTo( f ) )
        return true;
       else
       {
         if( tempFile.exists() )
          if( tempFile.delete() );
        
         return false;
       }
     }
     else
       return false;
  }


  /**
   * The new name replaces the text after the last '/' in absPath, so '/Delivery/old.cfg' with
   * 'new.cfg' becomes '/Delivery/new.cfg'. A path with no '/' returns false, and a destination
   * that resolves outside the admin folder, for example through '..' in newName, is refused by
   * isWithin.
   */
  public boolean renameResource( String absPath, String newName )
  {
    if( absPath == null || newName == null )
      return false;

    absPath = absPath.trim();

    File f = new File( GlobalContext.getAdminFolder() + absPath );
    if( f.exists() && f.canRead() && isWithin( GlobalContext.getAdminFolder(), f ) )
    {
      int lastSlash = absPath.lastIndexOf( "/" );
      if( lastSlash >= 0 )
      {
        String path = absPath.substring( 0, lastSlash + 1 ) + newName;
        File newFile = new File( GlobalContext.getAdminFolder() + path );

        return isWithin( GlobalContext.getAdminFolder(), newFile ) && f.renameTo( newFile );
      }
    }

    return false;
  }
  

  /**
   * Acquire a lock for the provided absPath.<br>
   */
  public FileLock getLock( String absPath )
  {
    // Lock protocol: create a unique temp file, then create absPath + ".lock" exclusively. The lock
    // is held once that create succeeds. Up to 10 create tries 200 ms apart, about 2 seconds. The
    // caller must call release() on the returned lock.
    String rootPath = GlobalContext.getResourceRootPath();
    // Returns null without trying when the resource root path is unset or missing, when absPath is
    // blank, when the lock would resolve outside the admin folder, or when its folder cannot be
    // created.
    if( rootPath == null )
      return null;

    File rep = new File( rootPath );

    if( !rep.exists() )
      return null;

    if( absPath == null || absPath.trim().length() < 1 )
      return null;

    absPath = absPath.trim();

    if( absPath != null && !absPath.startsWith( File.separator ) && !absPath.startsWith( "/" ) )
      absPath = "/" + absPath;

    // The lock file sits next to the resource, so '/Security/a.xml' is locked through
    // '/Security/a.xml.lock'; FileLockImpl.release rebuilds this same name, so the two must change
    // together.
    File f = new File( GlobalContext.getAdminFolder() + absPath + ".lock" );

    if( !isWithin( GlobalContext.getAdminFolder(), f ) )
      return null;

    File parentDir = new File( f.getParent() );

    if( !parentDir.exists() )
    {
      if( !parentDir.mkdirs() )
      {
        Logger.log( new IOException( "Failed to create folder: " + parentDir.getAbsolutePath() ) );
        return null;
      }
    }
    else if( !parentDir.isDirectory() )
    {
      Logger.log( new IOException( "Failed to create folder: " + parentDir.getAbsolutePath() ) );
      return null;
    }

    boolean success = false;
    int limit = 0;
    File tempFile = null;

     // Create temp file
    while( !success && limit < 10 )
    {
       // A temp name is the lock name plus a random number below 1,000,000; a name that already
       // exists, or an I/O error, counts toward the limit of 10.
       int suffix = (int)(1000000*Math.random());
       String tempPath = absPath + ".lock" + suffix;

       tempFile = new File( GlobalContext.getAdminFolder() + tempPath );

       if( tempFile.exists() )
       {
         limit++;
         continue;
       }

       try
       {
         success = tempFile.createNewFile();
       }
       catch( IOException ioe )
       {
         Logger.log( ioe, 4 );
         limit++;

         if( tempFile.exists() )
          tempFile.delete();
       }
    }

    if( success )
    {
      // Create lock file
      for(int n=0; n<10; n++)
      {
        if( f.exists() )
        {
           //  Lock is older than 1 minute (60 seconds), remove lock
           if( System.currentTimeMillis() - f.lastModified() > 60 * 1000 )
           if( !f.delete() )
             Logger.log( "Failed to delete outdated lock " + f.getAbsolutePath(), 5 );
        }

        // The returned FileLockImpl keeps the normalized absPath without '.lock'; its release
        // deletes the lock file.
        if( createLockFile( f, tempFile ) )
          return new FileLockImpl( absPath );
        else
        {
          Logger.log( "Lock already exists for " + absPath, 1 );

          // Wait before trying again to obtain the lock
          try
          {
            // An interrupt only cuts the 200 ms wait short, and the loop goes on to its next
            // attempt.
            Thread.sleep( 200 );
          }
          catch( InterruptedException ie )
          {}
        }
      }
    }

    // Reached when no temp file could be created or all 10 lock attempts failed; after a
    // successful lock, createLockFile has already removed the temp file.
    if( tempFile.exists() )
     tempFile.delete();

    // Could not obtain a lock
    Logger.log( "XMLP Server failed to obtain lock for " + absPath, 5 );

    return null;
  }

  /**
   * Returns an open stream that the caller must close. A missing file, a non-file, an unreadable
   * file or a failed open all end in ResourceNotFoundException naming the expected path.
   */
  public InputStream getDeliveryConfig() throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();

    File f = new File( adminFolder +"/Delivery/xdodelivery.cfg" );
    if( f.exists() && f.isFile() && f.canRead() )
    {
      try
      {
        return new FileInputStream( f );
      }
      catch( FileNotFoundException e )
      {
        Logger.log( e, 4 );
      }
    }

    throw new ResourceNotFoundException( adminFolder +"/Delivery/xdodelivery.cfg" );
  }

  
  /**
   * Follows the same rules as getDeliveryConfig, for the principals file under Security.
   */
  public InputStream getPrincipalConfig() throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();

    File f = new File( adminFolder + "/Security/principals.xml" );

    if( f.exists() && f.isFile() && f.canRead() )
    {
      try
      {
        return new FileInputStream( f );
      }
      catch( FileNotFoundException e )
      {
        Logger.log( e, 4 );
      }
    }

    throw new ResourceNotFoundException( adminFolder + "/Security/principals.xml" );
  }


  /**
   * Follows the same rules as getDeliveryConfig, for the security policy file under Security.
   */
  public InputStream getPolicyConfig() throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();

    File f = new File( adminFolder + "/Security/security.xml" );
    if( f.exists() && f.isFile() && f.canRead() )
    {
      try
      {
        return new FileInputStream( f );
      }
      catch( FileNotFoundException e )
      {
        Logger.log( e, 4 );
      }
    }

    throw new ResourceNotFoundException( adminFolder + "/Security/security.xml" );
  }

  /**
   * The writers for the fixed config files all go through getOutputStream, which creates missing
   * folders and truncates the existing file.
   */
  public OutputStream getDeliveryConfigOutputStream() throws ResourceNotFoundException
  {
    return getOutputStream( "/Delivery/xdodelivery.cfg" );
  }

  public OutputStream getPolicyConfigOutputStream() throws ResourceNotFoundException
  {
    return getOutputStream( "/Security/security.xml" );
  }

  /**
   * Unlike getResource, this prepends '/' when it is missing and also requires a regular file
   * rather than a directory.
   */
  public InputStream getConfigInputStream( String absPath ) throws ResourceNotFoundException
  {
    if( absPath != null && !absPath.startsWith( File.separator ) && !absPath.startsWith( "/" ) )
      absPath = "/" + absPath;

    String adminFolder = GlobalContext.getAdminFolder();

    File f = new File( adminFolder + absPath );
    if( f.exists() && f.isFile() && f.canRead() && isWithin( adminFolder, f ) )
    {
      try
      {
        return new FileInputStream( f );
      }
      catch( FileNotFoundException e )
      {
        Logger.log( e, 4 );
      }
    }

    throw new ResourceNotFoundException( adminFolder + absPath );
  }

  public OutputStream getConfigOutputStream( String absPath ) throws ResourceNotFoundException
  {
    if( absPath != null && !absPath.startsWith( File.separator ) && !absPath.startsWith( "/" ) )
      absPath = "/" + absPath;

    return getOutputStream( absPath );
  }

  public OutputStream getPrincipalConfigOutputStream( ) throws ResourceNotFoundException
  {
    return getOutputStream( "/Security/principals.xml" );
  }

  /**
   * Expects absPath to begin with a separator; getConfigOutputStream adds one. The returned
   * buffered stream truncates any existing file at once, and data reaches the disk only when the
   * caller flushes or closes it. A path outside the admin folder, or a parent folder that cannot
   * be created, is reported as ResourceNotFoundException.
   */
  public OutputStream getOutputStream( String absPath ) throws ResourceNotFoundException
  {
    String adminFolder = GlobalContext.getAdminFolder();

    File f = new File( adminFolder + absPath );

    if( !isWithin( adminFolder, f ) )
      throw new ResourceNotFoundException( adminFolder + absPath );

    File parentDir = new File( f.getParent() );

    if( !parentDir.exists() )
    {
      if( !parentDir.mkdirs() )
        throw new ResourceNotFoundException( "Failed to create folder: " + parentDir.getAbsolutePath() );
    }
    else if( !parentDir.isDirectory() )
      throw new ResourceNotFoundException( "Failed to create folder: " + parentDir.getAbsolutePath() );
    
    try
    {
      return new BufferedOutputStream( new FileOutputStream( f ) );
    }
    catch( FileNotFoundException e )
    {
      throw new ResourceNotFoundException( adminFolder + absPath );
    }
  }

  /**
   * Creates lockFile only if it does not exist yet, atomically, then removes tempFile.
   */
  private static boolean createLockFile( File lockFile, File tempFile )
  {
    try
    {
      // File.createNewFile checks for existence and creates the file as one atomic step, so among
      // racing threads or processes only one gets true for the same lock file.
      if( !lockFile.createNewFile() )
        return false;
    }
    catch( IOException e )
    {
      Logger.log( e, Logger.EXCEPTION );
      return false;
    }

    // getLock's temp file is deleted only once the lock is held; after a failure getLock keeps it
    // for the next attempt.
    tempFile.delete();
    return true;
  }

  /**
   * Compares canonical paths, which resolve '..' and symbolic links, and accepts f when it is the
   * base folder itself or lies below it. Appending the separator to base stops a sibling such as
   * '/srv/AdminOld/x' from matching the base '/srv/Admin'. An empty baseFolder stands for the
   * file-system root, and an I/O error while resolving rejects the path.
   */
  private static boolean isWithin( String baseFolder, File f )
  {
    try
    {
      String base = new File( baseFolder.length() == 0 ? File.separator : baseFolder ).getCanonicalPath();
      String path = f.getCanonicalPath();
      if( !base.endsWith( File.separator ) )
        base = base + File.separator;
      return path.equals( base.substring( 0, base.length() - 1 ) ) || path.startsWith( base );
    }
    catch( IOException e )
    {
      return false;
    }
  }

  /*--------------------------------------------------------------
   * Protected methods
   *--------------------------------------------------------------*/


  protected void readDataSource( boolean force )
  {
    // While the data source file is missing, every poll replaces the cached configuration with an
    // empty one.
    if( !FileDataSourceConfig.fileExists() )
    {
      FileDataSourceConfig config = new FileDataSourceConfig();

      m_dataSourceConfig = config;
      return;
    }

    long lastModified = FileDataSourceConfig.lastModified();
    // lastModified also returns -1 when the file exists but cannot be read; the previous
    // configuration is then kept.
    if( lastModified <= 0 )
    {
      // No config file
      return;
    }

    if( lastModified != m_dataSourceTimestamp )
    {
      Logger.log( "Data sources changed, updating ...", 1 );

      InputStream inputStream = null;
      try
      {

        /* New datasource in memory from datasource file */
        FileDataSourceConfig config = new FileDataSourceConfig();

        inputStream = config.getInputStream();

        DataConnHandler handler = new DataConnHandler( config );

        XMLReader parser = new SAXParser();
        parser.setContentHandler( handler );
        parser.setErrorHandler( handler );
        // With both SAX namespace features on, the handler receives namespace URIs and also sees
        // the xmlns attributes in its attribute lists.
        parser.setFeature( "http://xml.org/sax/features/namespaces", true );
        parser.setFeature( "http://xml.org/sax/features/namespace-prefixes", true );
        parser.parse( new InputSource( inputStream ) );

        // The new object, filled by DataConnHandler during parsing, replaces the cached one only
        // after parse returns, so getDataSourceConfig never hands out a partly filled
        // configuration.
        m_dataSourceConfig = config;
        m_dataSourceTimestamp = lastModified;
        Logger.log( "Data sources updated.", 1 );
      }
      catch( Exception e )
      {
        Logger.log( e, 4 );
        // After any read or parse failure, the cache becomes an empty configuration and the
        // timestamp -1, so the next poll parses the file again even if it has not changed.
        m_dataSourceConfig = new FileDataSourceConfig();
        m_dataSourceTimestamp = -1;
      } finally
      {
        if( inputStream != null )
        {
          try
          {
            inputStream.close();
          }
          catch( IOException e )
          {}
        }
      }
    }
  }
}
