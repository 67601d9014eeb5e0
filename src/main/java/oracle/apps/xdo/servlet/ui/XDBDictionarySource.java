/*
 * Loads XLIFF message dictionaries from an XDB repository reached through a DataSource. The
 * resource name and locale give a file name under the base path. A missing file yields an empty
 * dictionary, while a failed connection or any other error is logged and gives null.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.sql.Connection;
import java.util.Locale;

import oracle.apps.xdo.common.lang.DictionarySource;
import oracle.apps.xdo.common.lang.MessageDictionary;
import oracle.apps.xdo.common.lang.XLIFFDictionary;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.resources.XDBUtil;

public class XDBDictionarySource implements DictionarySource
{
  private String mBasePath; // base path to be set by constructor
  private DataSource mDataSource;

  public XDBDictionarySource(DataSource ds, String path)
    throws DataException 
  {
    mDataSource = ds;
    mBasePath = path;
  }

  public MessageDictionary getNewDictionary(String resource, Locale locale, ClassLoader loader)
  {
    // Example: resource "a.b.Msgs" with locale fr_FR gives "a/b/Msgs_fr_FR.xlf"; with a null
    // locale it is "a/b/Msgs.xlf".
    StringBuffer fileName = new StringBuffer(resource.replace('.','/'));
    if (locale != null)
      fileName.append("_"+locale);
    fileName.append(".xlf");

    Connection conn = null;
    InputStream is = null;
    try
    {
      if (mDataSource != null)
         conn = mDataSource.getConnection();
      
      if (conn == null)
        throw new DataException("Can not establish database connection: " +
                                "unable to connect to XDB repository");

      String path = mBasePath+"/"+fileName.toString();

      if (XDBUtil.resourceExists(conn, path))
        is = XDBUtil.getBlobContent(conn, path);

      // return empty dictionary if no translation bundle was found
      if (null == is)
        is = new StringBufferInputStream("<xliff version=\"1.0\"></xliff>");

      return new XLIFFDictionary(is);
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      // Runs after the dictionary is built or an error is caught, returning the connection to the
      // data source and closing the stream on both paths.
      if (mDataSource != null && conn != null)
        mDataSource.releaseConnection(conn);
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }

    return null;
  }
}
