/*
 * Keeps cached data sets as files on disk, indexed in memory by data set key, with a size limit
 * and an age limit read from global properties. Callers get an Entry backed by a new, unused file
 * name from createNewEntry and store it with put. get returns an entry only while its file exists
 * and is younger than the expiry, and deletes it once it is too old. When a new key arrives at the
 * limit, five randomly chosen entries are evicted first, and each removal path deletes the entry's
 * file along with its index slot.
 */
package oracle.apps.xdo.servlet.data.server;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.SystemProperties;

/**
 * Persistent cache
 */
public class PersistentCache implements Cache
{
  /**
   * The defaults are a 30-minute expiry (1,800,000 ms) and a limit of 1000 entries.
   */
  private int m_cacheTimeout = 30 * 60 * 1000;
  private int m_cacheLimit = 1000;
  private String s_cacheDir;
  /**
   * Seeded with the construction time and used only to pick eviction victims.
   */
  private Random m_random = new Random(System.currentTimeMillis());
  private Hashtable m_dataSets;
  
  public PersistentCache()
  {
    String size = GlobalContext.getProperty("CACHE_SIZE_LIMIT");

    try
    {
      // An absent CACHE_SIZE_LIMIT keeps the default; a non-positive or unparsable value falls
      // back to 1000.
      if (size != null)
      {
        m_cacheLimit = Integer.parseInt(size);
        
        if (m_cacheLimit <= 0)
        {
          m_cacheLimit = 1000;
        }
      }
    }
    catch (NumberFormatException nfe)
    {
      Logger.log(nfe, 4);
      m_cacheLimit = 1000;
    }

    // The table's initial capacity is set to the entry limit.
    m_dataSets = new Hashtable(m_cacheLimit);

    String timeout = GlobalContext.getProperty("CACHE_EXPIRATION");

    try
    {
      if (timeout != null)
      {
        // CACHE_EXPIRATION is in minutes: "10" gives 10 * 60 * 1000 = 600,000 ms.
        m_cacheTimeout = Integer.parseInt(timeout) * 60 * 1000;
      }
    }
    catch (NumberFormatException nfe)
    {
      Logger.log(nfe, 4);
      m_cacheTimeout = 30 * 60 * 1000;
    }

    // The first choice is the application root plus the configured cache folder plus "/", e.g.
    // "/app/" and "cache" give "/app/cache/".
    s_cacheDir = SystemProperties.getProperty("APPLICATION_ROOT_PATH") +
      SystemProperties.getProperty("xdo-servlet-cache-dir") + "/";

    File tempDir = new File(s_cacheDir);

    if (!tempDir.exists() || !tempDir.canWrite())
    {
      Logger.log("Can not write to cache directory: " + s_cacheDir, 6);

      // The fallback is TEMPORARY_DIRECTORY; if it is absent or not writable, s_cacheDir ends as
      // null and getFile creates system temporary files instead.
      s_cacheDir = GlobalContext.getProperty("TEMPORARY_DIRECTORY");

      if (s_cacheDir != null)
      {
        tempDir = new File(s_cacheDir);

        if (tempDir.exists() && tempDir.canWrite())
        {
          // A separator is appended only when the path ends in neither the platform separator nor
          // "/", so file names can be concatenated straight on.
          if (!s_cacheDir.endsWith(File.separator))
          {
            if (!s_cacheDir.endsWith("/"))
            {
              s_cacheDir += File.separator;
            }
          }
        }
        else
        {
          Logger.log("Can not write to temporary directory: " + s_cacheDir, 6);
          
          s_cacheDir = null;
        }        
      }
    }
  }

  public synchronized void clean()
  {
    if (m_dataSets != null)
    {
      Entry ent;
      Object key;

      // Each indexed entry's file is deleted before the index is cleared; files not in the index
      // are left alone.
      Enumeration e = m_dataSets.keys();
      
      while (e.hasMoreElements())
      {
        key = e.nextElement();
        ent = (Entry)m_dataSets.get(key);

        if (ent != null &&
            ent.m_data != null &&
            ent.m_data.exists())
        {
          ent.m_data.delete();
        }
      }

      m_dataSets.clear();
    }
  }
    
  public synchronized Entry get(Object p_dataSetKey)
  {
    Entry e = (Entry)m_dataSets.get(p_dataSetKey);

    if (e != null &&
        e.m_data != null &&
        e.m_data.exists())
    {
      // Age is taken from the file's last-modified time; with the default, a file written 31
      // minutes ago is deleted, its key dropped and null returned. An entry whose file is gone
      // returns null but stays indexed.
      if ((System.currentTimeMillis() - e.m_data.lastModified()) > m_cacheTimeout)
      {
        e.m_data.delete();
        m_dataSets.remove(p_dataSetKey);
        return null;
      }

      return e;
    }
    
    return null;
  }

  public synchronized void put(Object p_dataSetKey, Entry p_ent)
  {
    if (p_dataSetKey == null || p_ent == null)
    {
      return;
    }
    
    // Re-putting an existing key deletes the old entry's file and never triggers eviction.
    if (m_dataSets.containsKey(p_dataSetKey))
    {
      Entry e = (Entry)m_dataSets.get(p_dataSetKey);

      if (e != null && 
          e.m_data != null &&
          e.m_data.exists())
      {
        e.m_data.delete();
      }
      
      m_dataSets.remove(p_dataSetKey);
    }
    else
    {
      // Only a new key at the limit evicts; e.g. at limit 1000 with 1000 entries, five evictions
      // leave 995 and the put makes 996.
      if (m_dataSets.size() >= m_cacheLimit)
      {
        for (int i = 0; i < 5; ++i)
        {
          remove();
        }
      }
    }
    
    m_dataSets.put(p_dataSetKey, p_ent);
  }

  public void remove(Object p_dataSetKey)
  {
    // Deletes the entry's file as well; an absent key changes nothing.
    Entry ent = (Entry)m_dataSets.remove(p_dataSetKey);

    if (ent != null &&
        ent.m_data != null &&
        ent.m_data.exists())
    {
      ent.m_data.delete();
    }    
  }

  public int size()
  {
    return (m_dataSets == null) ? 0 : m_dataSets.size();
  }

  public int capacity()
  {
    return m_cacheLimit;
  }

  private void remove()
  {
    int removeIndex;
    Object removeKey = null;
    int count = 0;

    // nextFloat lies in [0, 1), so the index runs from 0 to size - 1; e.g. size 1000 and 0.4237
    // give 423, the 424th key.
    removeIndex = (int)(size() * m_random.nextFloat());

    // The victim is found by walking the keys in Hashtable enumeration order, not insertion order.
    for (Enumeration e = m_dataSets.keys();
         e.hasMoreElements();)
    {
      if (count++ == removeIndex)
      {
        removeKey = e.nextElement();
        break;
      }
      e.nextElement();
    }

    if (removeKey != null)
    {
      Entry entry = (Entry)m_dataSets.get(removeKey);

      if (entry != null &&
          entry.m_data != null &&
          entry.m_data.exists())
      {
        Logger.log("Removing data set cache " + entry.m_data.getAbsolutePath(), 1);
        
        entry.m_data.delete();
      }

      m_dataSets.remove(removeKey);
    }
  }

  public Entry createNewEntry(Object p_dataSetKey)
  {
    try
    {
      // An IOException from creating a temporary file is logged and yields null.
      File f = getFile(p_dataSetKey);
      return (f == null) ? null : new Entry(f);
    }
    catch (IOException e)
    {
      Logger.log(e, 4);
    }
    
    return null;
  }
  
  private File getFile(Object p_dataSetKey) throws IOException
  {
    if (s_cacheDir != null)
    {
      StringBuffer tempBuf;
      String dirName = "";

      if (p_dataSetKey != null)
      {
        // Files are spread over up to 256 subfolders named by the hash modulo 256 in hex: hash
        // 1000 gives 232, folder "e8". If the folder cannot be made, the file goes directly in the
        // cache folder.
        int h = Math.abs(p_dataSetKey.hashCode());
        String code = Integer.toHexString(h % 256);
        File dir = new File(s_cacheDir + code);

        if (dir.exists() || dir.mkdir())
        {
          dirName = code + "/";
        }
        else
        {
          dirName = "";
        }
      }
      
      File tempFile = null;

      // Random names "xmlp<n>.tmp" are tried until one does not exist; the file itself is not
      // created here.
      do
      {
        tempBuf = new StringBuffer(200);

        tempBuf.append(s_cacheDir).append(dirName);

        int fileNo = (int)(Math.random() * 1000000000);

        tempBuf.append("xmlp").append(fileNo);                
        tempBuf.append(".tmp");

        tempFile = new File(tempBuf.toString());
      }
      while (tempFile.exists());

      return tempFile;
    }
    else
    {
      // Without a cache folder, createTempFile makes an empty file in the system temporary
      // directory.
      int fileNo = (int)(Math.random() * 100000000);

      return File.createTempFile("xmlp" + fileNo, ".tmp");
    }
  }
}
