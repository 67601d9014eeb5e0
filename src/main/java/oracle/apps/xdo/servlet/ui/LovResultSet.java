package oracle.apps.xdo.servlet.ui;

import java.util.Hashtable;

public class LovResultSet {

  private static Hashtable m_lovRsSet = new Hashtable();
  private static int counter = 0;

  /* Cache a result set and return its generated key */
  public synchronized String cacheLovRsSet(String key, Hashtable ht) {
    synchronized (LovResultSet.class) {
      key = key.trim();
      // if key doesn't exist
      if (!m_lovRsSet.containsKey(key)) {
        GenerateKey gk = new GenerateKey(counter++, ht);
        m_lovRsSet.put(gk + "", gk);
        return gk + "";
      }
      return m_lovRsSet.get(key).toString();
    }
  }

  /* Clear the hashtable object at key */
  public static synchronized void clearCache(String key) {
    key = key.trim();
    if (m_lovRsSet.containsKey(key)) {
      Object o = m_lovRsSet.get(key);
      Hashtable ht = (Hashtable) ((GenerateKey) o).m_id;
      m_lovRsSet.remove(key);
      ht.clear();
      ((GenerateKey) o).m_id = null;
    }
  }

  /*  Get the result set from the cache */
  public static synchronized Object getLovRsSet(String key) {
    key = key.trim();
    Object o = m_lovRsSet.get(key);
    return (Hashtable) ((GenerateKey) o).m_id;
  }

  /* Cache entry holding a result set */
  private class GenerateKey implements Comparable {
    int m_key;
    Object m_id;

    public GenerateKey(int key, Object id) {
      m_key = key;
      m_id = id;
    }

    public int compareTo(Object o) {
      if (m_id.equals(o)) {
        return 0;

      }
      return -1;
    }
  }
}
