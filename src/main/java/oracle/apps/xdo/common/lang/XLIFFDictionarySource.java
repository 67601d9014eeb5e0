/*
 * Maps a resource name and locale to an XLIFF file under one folder and builds an XLIFFDictionary
 * from it. It returns null for a missing or unreadable file, so MessageDictionary goes on to the
 * next locale of its chain.
 */
package oracle.apps.xdo.common.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

import oracle.apps.xdo.common.log.Logger;

/**
 * Loads XLIFF message dictionaries from a folder: resource "a.b.Msgs" with
 * locale fr_FR is the file a/b/Msgs_fr_FR.xlf under the folder.
 */
public class XLIFFDictionarySource implements DictionarySource
{
  private String mFolder;

  public XLIFFDictionarySource(String folder)
  {
    mFolder = folder;
  }

  public MessageDictionary getNewDictionary(String resource, Locale locale, ClassLoader loader)
  {
    // A null locale gives the base file, e.g. a/b/Msgs.xlf, the last step of the fallback chain.
    String name = resource.replace('.', '/') + (locale != null ? "_" + locale : "") + ".xlf";
    File f = new File(mFolder, name);
    if (!f.isFile()) return null;

    InputStream in = null;
    try
    {
      in = new FileInputStream(f);
      return new XLIFFDictionary(in);
    }
    catch (Exception e)
    {
      // Parse errors are logged and reported as not found rather than thrown.
      Logger.log(e, Logger.EXCEPTION);
      return null;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (Exception ignored)
        {
        }
      }
    }
  }
}
