/*
 * Keeps cached data on disk: each key maps to a temporary file, and the size limit, expiry and
 * directory are read from configuration when the instance is built. createNewEntry hands out an
 * Entry on a fresh file for the caller to fill, and put records that file under a key. get returns
 * a new Entry on the file until the file's last write is older than the expiry; it then deletes
 * the file. The directory is a static field, so building another instance resets it for every
 * instance.
 */
package oracle.apps.xdo.servlet.data.server;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.SystemProperties;

public class DataSetCache
{
  private static final int CACHE_EXPIRATION_TIME = 1800000; // 1/2 hour
  private static final int CACHE_LIMIT = 1000;

  private Hashtable m_dataSets;
  private int m_cacheTimeout = CACHE_EXPIRATION_TIME;
  private int m_cacheLimit = CACHE_LIMIT;

  private static String s_tempDir;

  public DataSetCache()
  {
    String size = GlobalContext.getProperty("CACHE_SIZE_LIMIT");
    try
    {
      if (size != null)
      {
        m_cacheLimit = Integer.parseInt(size);
        // A zero or negative limit falls back to 1000, as does text that is not a number.
        if (m_cacheLimit <= 0)
        {
          m_cacheLimit = CACHE_LIMIT;
        }
      }
    }
    catch (NumberFormatException nfe)
    {
      Logger.log(nfe, 4);
      m_cacheLimit = CACHE_LIMIT;
    }

    m_dataSets = new Hashtable(m_cacheLimit);

    String timeout = GlobalContext.getProperty("CACHE_EXPIRATION");
    try
    {
      if (timeout != null)
      {
        // Minutes are converted to milliseconds, so 30 gives 1800000. A missing property keeps the
        // default and is never parsed.
        m_cacheTimeout = Integer.parseInt(timeout) * 60 * 1000;
      }
    }
    catch (NumberFormatException nfe)
    {
      Logger.log(nfe, 4);
      m_cacheTimeout = CACHE_EXPIRATION_TIME;
    }

    // The configured cache directory is tried first. If it does not exist or is not writable,
    // TEMPORARY_DIRECTORY is tried. If that fails too, s_tempDir ends up null and getFile uses the
    // platform temporary directory.
    s_tempDir = SystemProperties.getProperty("APPLICATION_ROOT_PATH") +
      SystemProperties.getProperty("xdo-servlet-cache-dir") + "/";
    File tempDir = new File(s_tempDir);
    if (!tempDir.exists() || !tempDir.canWrite())
    {
      Logger.log("Can not write to cache directory: " + s_tempDir, 6);

      s_tempDir = GlobalContext.getProperty("TEMPORARY_DIRECTORY");
      if (s_tempDir != null)
      {
        tempDir = new File(s_tempDir);
        if (!tempDir.exists() || !tempDir.canWrite())
        {
          Logger.log("Can not write to temporary directory: " + s_tempDir, 6);
          s_tempDir = null;
        }
        else if (!s_tempDir.endsWith("/") && !s_tempDir.endsWith(File.separator))
        {
          s_tempDir = s_tempDir + File.separator;
        }
      }
    }
  }

  public synchronized void clean()
  {
    if (m_dataSets != null)
    {
      Enumeration e = m_dataSets.keys();
      while (e.hasMoreElements())
      {
        Serializable key = (Serializable)e.nextElement();
        File file = (File)m_dataSets.get(key);
        file.delete();
      }

      m_dataSets.clear();
    }
  }

  public synchronized Entry get(Serializable dataSetID)
  {
    File file = (File)m_dataSets.get(dataSetID);
    if (file != null)
    {
      // Age is measured from the file's last write, so writing through an Entry's output stream
      // restarts the expiry clock.
      if (System.currentTimeMillis() - file.lastModified() > m_cacheTimeout)
      {
        file.delete();
        m_dataSets.remove(dataSetID);
        return null;
      }

      // Each hit wraps the stored file in a new Entry with empty properties, so properties set on
      // the Entry given to put are not returned.
      return new Entry(file);
    }

    return null;
  }

  public synchronized void put(Serializable dataSetID, Entry data)
  {
    if (dataSetID == null || data == null)
    {
      return;
    }

    // Replacing an id deletes its old file first, unless the same file is put back. Only a new id
    // can trigger eviction.
    if (m_dataSets.containsKey(dataSetID))
    {
      File file = (File)m_dataSets.get(dataSetID);
      if (!file.equals(data.m_data))
      {
        file.delete();
      }
      m_dataSets.remove(dataSetID);
    }
    else
    {
      if (m_dataSets.size() >= m_cacheLimit)
      {
        remove();
      }
    }

    m_dataSets.put(dataSetID, data.m_data);
  }

  // Evicts up to 10 arbitrary entries to make room
  private void remove()
  {
    // With the limit at 1000 and a new key arriving, ten files are deleted and the map drops to
    // 990 before the new key is stored.
    Enumeration e = m_dataSets.keys();
    Serializable[] keys = new Serializable[10];
    int count = 0;

    while (e.hasMoreElements())
    {
      Serializable key = (Serializable)e.nextElement();
      keys[count++] = key;
      if (count == 10)
      {
        break;
      }
    }

    for (int i = 0; i < count; i++)
    {
      File file = (File)m_dataSets.get(keys[i]);
      if (file != null)
      {
        Logger.log("Removing data set cache " + file.getAbsolutePath(), 1);
        file.delete();
        m_dataSets.remove(keys[i]);
      }
    }
  }

  public Entry createNewEntry(Serializable key)
  {
    try
    {
      // An IOException from getFile is logged and turned into null, so callers must check the
      // result.
      File f = getFile();
      return f == null ? null : new Entry(f);
    }
    catch (IOException e)
    {
      Logger.log(e, 4);
    }

    return null;
  }


  private File getFile() throws IOException
  {
    File tempFile;
    if (s_tempDir != null)
    {
      StringBuffer tempBuf = new StringBuffer();

      // Names of the form xmlp plus a random number plus .tmp are drawn until one does not exist
      // yet. Only the name is chosen here; no file is created.
      do
      {
        tempBuf = new StringBuffer(200);
        tempBuf.append(s_tempDir);
        int fileNo = (int)(Math.random() * 1000000000);
        tempBuf.append("xmlp").append(fileNo);
        tempBuf.append(".tmp");
        tempFile = new File(tempBuf.toString());
      } while (tempFile.exists());

      return tempFile;
    }
    else
    {
      int fileNo = (int)(Math.random() * 100000000);
      // Without a usable directory, createTempFile creates an empty file in the platform temporary
      // directory and adds its own unique suffix.
      File f = File.createTempFile("xmlp" + fileNo, ".tmp");
      return f;
    }
  }
}
