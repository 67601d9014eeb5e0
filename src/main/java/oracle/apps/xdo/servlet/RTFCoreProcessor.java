/*
 * Renders report output by running XML data and a layout template through FOProcessor; RTF
 * templates are first converted to XSL, and translated with an XLIFF file when the template has
 * one. Converted XSL is cached on disk in two static Hashtables keyed by XSLKey, one holding the
 * cached file path and one the source files' summed modified stamps. A lookup first checks without
 * locking and regenerates under s_xslFOLock only when the entry, stamp or file is missing or
 * stale.
 */
package oracle.apps.xdo.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.template.FOProcessor;
import oracle.apps.xdo.template.RTFProcessor;
import oracle.apps.xdo.template.rtf.xliff.XLIFFUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

/**
 * RTF/XSL-FO support.
 */
public class RTFCoreProcessor extends CoreProcessor
{
  // lock for the XSL-FO cache
  private static final Object s_xslFOLock = new Object();
  // cached XSL-FO file path, keyed by the template paths
  private static Hashtable s_xslFOs = new Hashtable();
  // last modified time
  private static Hashtable s_xsoFOLastModifiedTime = new Hashtable();
  /**
   * Null when the cache directory could not be created or accessed; getCacheFileName then falls
   * back to system temp files.
   */
  private String m_cacheDir;

  private static final String s_tempFileExt = ".xsltmp";

  /**
   * Constructor.
   */
  public RTFCoreProcessor()
  {
    // m_tempDir is built as application root plus the temp-dir property with a trailing slash; the
    // cache directory gets no trailing slash.
    m_tempDir = SystemProperties.getProperty( "APPLICATION_ROOT_PATH" ) +
                SystemProperties.getProperty( "xdo-servlet-temp-dir" ) + "/";
    m_cacheDir = SystemProperties.getProperty( "APPLICATION_ROOT_PATH" ) +
                 SystemProperties.getProperty( "xdo-servlet-cache-dir" );
    // A missing directory is created; an existing one must be a readable, writable directory,
    // otherwise caching falls back to temp files.
    File dir = new File( m_cacheDir );
    if ( !dir.exists() )
    {
      boolean created = dir.mkdirs();
      if ( !created )
      {
        Logger.log( "Failed to create cache directory " +
                    dir.getAbsolutePath(), 5 );
        m_cacheDir = null;
      }
    }
    else
    {
      if ( !dir.isDirectory() || !dir.canWrite() || !dir.canRead() )
      {
        Logger.log( "Cache directory can not be read or write: " +
                    dir.getAbsolutePath(), 5 );
        m_cacheDir = null;
      }
    }
  }

  /**
   * Transform the XML data based on the template.
   * 
   * @param xmlData
   *          XML data.
   * @param template
   *          Layout template.
   * @param locale
   *          Locale object.
   * @param out
   *          OutputStream.
   * @throws DataException
   */
  protected void transform( InputStream xmlData, String reportAbsPath, 
                            Properties p,
                            LayoutTemplate template, byte outputType,
                            Locale locale, OutputStream out )
    throws DataException
  {
    // Element 0 is the template; a second element, when present, is read as the XLIFF translation
    // by getXSLFOFile.
    Resource[] res = template.getDocument( locale );
    if ( res == null || res.length < 1 || res[0] == null )
    {
      throw new DataException( "Template not found: " +
                               template.getFileName() );
    }

    InputStream templateInputStream = null;
    // Only RTF templates go through the XSL cache; any other type is streamed straight from the
    // resource.
    if ( "rtf".equalsIgnoreCase( template.getType() ) )
    {
      // rtf template
      templateInputStream = getXSLFOFile( res, locale, p );
    }
    else
    {
      templateInputStream = res[0].getInputStream();
    }

    FOProcessor mFOProcessor = new FOProcessor();
    mFOProcessor.setConfig( p );
    if ( template.getLocale() != null && //Layout Template Locale
         !"".equals( template.getLocale() ) )
    {
      mFOProcessor.setLocale( template.getLocale() );
    }
    else
    {
      mFOProcessor.setLocale( locale );
    }
    mFOProcessor.setTemplate( templateInputStream );
    mFOProcessor.setData( xmlData );
    mFOProcessor.setOutput( out );
    mFOProcessor.setOutputFormat( outputType );

    try
    {
      mFOProcessor.generate();
    }
    catch ( XDOException xdoe )
    {
      // XDO errors are logged at level 4 before wrapping; other exceptions are wrapped without
      // logging.
      Logger.log( xdoe, 4 );
      throw new DataException( xdoe );
    }
    catch ( Exception e )
    {
      throw new DataException( e );
    }
    finally
    {
      // Closes the template stream, including a cached file stream, on success and failure alike;
      // xmlData and out stay open for the caller.
      IOUtil.closeInputStream( templateInputStream );
    }
  }

  /**
   * get XSL-FO File.
   * 
   * @param res
   *          Resources.
   * @param locale
   *          Locale.
   * @return Input Stream of XSL-FO file.
   * @throws DataException
   */
  private InputStream getXSLFOFile( Resource[] res, Locale locale,
                                    Properties p )
    throws DataException
  {
    String cachedTemplatePath = null;
    InputStream in = null;
    InputStream tin = null;
    // The stamp is the sum of both files' modified times, e.g. template 1000 plus XLIFF 500 gives
    // 1500, so touching either one normally changes it and forces regeneration.
    long lastModified = res[0].lastModified();
    try
    {
      XSLKey key = new XSLKey();
      key.mXslPath = res[0].getAbsolutePath();
      boolean useXLIFF = false;
      if ( res.length > 1 )
      {
        // the XLIFF is applied for the locale's language and country
        key.mXliffPath = res[1].getAbsolutePath() + "#" + locale;
        lastModified += res[1].lastModified();
        // there is a xlf file
        useXLIFF = true;
      }

      // Fast path without the lock: each Hashtable call is synchronized on its own, and the entry
      // is used only if path and stamp match and the file still exists.
      cachedTemplatePath = ( String ) s_xslFOs.get( key );
      Long cachedStamp = ( Long ) s_xsoFOLastModifiedTime.get( key );
      if ( cachedTemplatePath != null && cachedStamp != null &&
           lastModified == cachedStamp.longValue() &&
           new File( cachedTemplatePath ).exists() )
      {
        in = new FileInputStream( cachedTemplatePath );
      }
      else
      {
        synchronized( s_xslFOLock )
        {
          // Re-read under the lock so that a thread that waited reuses a file another thread just
          // built instead of converting again.
          cachedTemplatePath = ( String ) s_xslFOs.get( key );
          if ( cachedTemplatePath == null ||
               lastModified != ( ( Long ) s_xsoFOLastModifiedTime.get( key ) ).longValue() ||
               !new File( cachedTemplatePath ).exists() )
          {
            // A stale entry is dropped and its file deleted before a new file name is chosen.
            if ( cachedTemplatePath != null )
            {
              s_xslFOs.remove( key );
              s_xsoFOLastModifiedTime.remove( key );
              // delete the cached file
              new File( cachedTemplatePath ).delete();
            }

            cachedTemplatePath = getCacheFileName();

            // read the RTF template
            tin = res[0].getInputStream();

            if ( useXLIFF )
            {
              // translateRTFTemplate closes the template, XLIFF and output streams itself.
              translateRTFTemplate( tin,
                                    res[1].getInputStream(),
                                    new FileOutputStream( cachedTemplatePath ),
                                    locale.getLanguage(),
                                    locale.getCountry() );
            }
            else
            {
              // convert the RTF template to XSL
              RTFProcessor mRTFProcessor = new RTFProcessor( tin );
              mRTFProcessor.setOutput( cachedTemplatePath );
              mRTFProcessor.setConfig( p );
              mRTFProcessor.process();
              tin.close();
            }

            // The stamp is stored before the path, so a fast-path reader that sees the path also
            // finds its stamp.
            s_xsoFOLastModifiedTime.put( key, new Long( lastModified ) );
            s_xslFOs.put( key, cachedTemplatePath );

            in = new FileInputStream( cachedTemplatePath );
          }
          else
          {
            // another thread has already cached the file
            in = new FileInputStream( cachedTemplatePath );
          }
        }
      }
    }
    catch ( IOException ioe )
    {
      // I/O and conversion errors surface as DataException; a file that failed mid-conversion is
      // never registered in the cache.
      throw new DataException( ioe );
    }
    catch ( XDOException xdoe )
    {
      throw new DataException( xdoe );
    }
    finally
    {
      // close the file input stream
      IOUtil.closeInputStream( tin );
    }
    return in;
  }

  /**
   * Translate the RTF Template.
   */
  private void translateRTFTemplate( InputStream rtfStream,
                                     InputStream xliffStream,
                                     OutputStream out, String lang,
                                     String country )
    throws DataException
  {
    File tempFile1 = null;
    File tempFile2 = null;
    OutputStream tempOut1 = null;
    OutputStream tempOut2 = null;
    InputStream xslStream = null;
    try
    {
      // The first temporary file receives the XLIFF output of the RTF conversion and the second
      // the untranslated XSL, which is then read back and translated.
      tempFile1 = TemporaryStorage.getFile();
      tempFile2 = TemporaryStorage.getFile();
      tempOut1 = new FileOutputStream( tempFile1 );
      tempOut2 = new FileOutputStream( tempFile2 );
      RTFProcessor rtfProcessor = new RTFProcessor( rtfStream );
      rtfProcessor.setXLIFFOutput( tempOut1 );
      rtfProcessor.setOutput( tempOut2 );
      rtfProcessor.process();

      // close all the streams
      rtfStream.close();
      // The output streams must be closed before tempFile2 is parsed so its content is complete on
      // disk.
      tempOut1.close();
      tempOut2.close();

      // start to apply the XLIFF
      DOMParser parser1 = new DOMParser();
      xslStream = new FileInputStream( tempFile2 );
      parser1.parse( xslStream );

      DOMParser parser2 = new DOMParser();
      parser2.parse( xliffStream );

      XMLDocument xsl = parser1.getDocument();
      XMLDocument xliff = parser2.getDocument();

      // Translates the parsed XSL in memory for the given language and country, then writes it to
      // the cache file stream.
      XLIFFUtil.applyXLIFF( xsl, xliff, lang, country );
      xsl.print( out );
    }
    catch ( Exception e )
    {
      throw new DataException( e );
    }
    finally
    {
      // close the streams
      IOUtil.closeOutputStream( tempOut1 );
      IOUtil.closeOutputStream( tempOut2 );
      IOUtil.closeInputStream( xslStream );

      IOUtil.closeInputStream( rtfStream );
      IOUtil.closeInputStream( xliffStream );
      IOUtil.closeOutputStream( out );

      // close the temporary files
      TemporaryStorage.close( tempFile1 );
      TemporaryStorage.close( tempFile2 );
    }
  }

  private String getCacheFileName()
    throws IOException
  {
    if ( m_cacheDir != null )
    {
      StringBuffer tempBuf;
      // Draws random numbers below 1000000 until no file with that name exists, e.g. 0.4271 gives
      // m_cacheDir followed by 427100.xsltmp; the existence check and the later write are separate
      // steps.
      do
      {
        tempBuf = new StringBuffer();
        tempBuf.append( m_cacheDir );
        int fileNo = ( int ) ( Math.random() * 1000000 );
        tempBuf.append( fileNo );
        tempBuf.append( s_tempFileExt );
      }
      while ( new File( tempBuf.toString() ).exists() );
      return tempBuf.toString();
    }
    else
    {
      // Without a cache directory, File.createTempFile creates an empty file in the system temp
      // directory and its absolute path is returned.
      int fileNo = ( int ) ( Math.random() * 1000000 );
      File f = File.createTempFile( fileNo + "", s_tempFileExt );
      return f.getAbsolutePath();
    }
  }

  /**
   * Cache key: equal when both XSL paths are non-null and equal and the XLIFF paths are both null
   * or equal; a key with a null XSL path equals no key, itself included.
   */
  private class XSLKey
  {
    String mXslPath;
    String mXliffPath;

    public boolean equals( Object obj )
    {
      if ( obj instanceof RTFCoreProcessor.XSLKey )
      {
        RTFCoreProcessor.XSLKey key = ( RTFCoreProcessor.XSLKey ) obj;
        if ( mXslPath != null && key.mXslPath != null )
        {
          if ( mXslPath.equals( key.mXslPath ) )
          {
            if ( mXliffPath == null )
            {
              return key.mXliffPath == null;
            }
            else
            {
              return mXliffPath.equals( key.mXliffPath );
            }
          }
          else
          {
            return false;
          }
        }
        else
        {
          return false;
        }
      }
      else
      {
        return false;
      }
    }

    public int hashCode()
    {
      if ( mXslPath != null )
      {
        if ( mXliffPath == null )
        {
          return mXslPath.hashCode();
        }
        else
        {
          // Concatenating both paths keeps hashCode consistent with equals for keys that carry an
          // XLIFF path.
          return ( mXslPath + mXliffPath ).hashCode();
        }
      }
      else
      {
        return super.hashCode();
      }
    }

  }
}
