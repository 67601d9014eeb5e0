/*
 * Two-tier object cache keyed by Serializable values: each named Cache keeps items in a bounded
 * in-memory map and sends further new keys to an append-only data file. A static registry maps
 * names to instances, so getCache returns one shared instance per name until clean or destroy
 * drops it. A put goes to memory while memory has room or already holds the key. A get checks
 * memory before the file. Both stores keep a reference back to this cache for its name and memory
 * limit.
 */
package oracle.apps.xdo.servlet.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import oracle.apps.xdo.common.log.Logger;

public class Cache {
    /**
     * Registry of live caches by name; destroy sets it to null and getCache recreates it when next
     * needed.
     */
    private static Hashtable s_caches = new Hashtable();
    /**
     * Guards every write to s_caches and s_count; destroy and getUniqueCacheName also synchronize
     * on the class, so they hold both locks.
     */
    private static Object m_cacheLock = new Object();
    private static int s_count = 0;
    /**
     * Memory limit read by MemoryStore.isFull; it stays 10 unless the constructor gets a positive
     * value, so 0 or -5 both leave 10.
     */
    private int m_maxItemInMemory = 10;
    protected String m_cacheName;
    private MemoryStore m_memoryStore;
    private FileStore m_fileStore;

    private Cache(String cacheName, int maxObjectInMemory,
        String cachePath) throws Exception {
        m_cacheName = cacheName;
        // The stores are built before the limit below is set, so the map's initial capacity comes
        // from the default of 10; isFull still reads the final limit on each call.
        m_memoryStore = new MemoryStore(this);
        m_fileStore = new FileStore(this, cachePath);

        if (maxObjectInMemory > 0) {
            m_maxItemInMemory = maxObjectInMemory;
        }
    }

    /**
     * Returns the registered cache for cacheName or creates it; the size and path arguments are
     * ignored when a cache with that name already exists. The first lookup runs without the lock
     * and is repeated inside it, so two threads racing on a new name register one instance.
     */
    public static Cache getCache(String cacheName,
        int maxObjectInMemory, String cachePath)
        throws Exception {
        Cache cache = null;
        Hashtable caches = s_caches;

        if (caches != null) {
            cache = (Cache)caches.get(cacheName);
        }

        if (cache == null) {
            synchronized (m_cacheLock) {
                if (s_caches == null) {
                    s_caches = new Hashtable();
                }

                if ((cache = (Cache)s_caches.get(cacheName)) == null) {
                    cache =
                            new Cache(cacheName, maxObjectInMemory, cachePath);
                    s_caches.put(cacheName, cache);
                }
            }
        }
        return cache;
    }

    public static synchronized void destroy() {
        synchronized (m_cacheLock) {
            if (s_caches != null) {
                s_caches.clear();
                s_caches = null;
            }
        }
    }

    /**
     * Hands out names such as xmlpcache0 and xmlpcache1 from a counter that never resets, skipping
     * names already registered; with s_count 3 and xmlpcache3 registered, it returns xmlpcache4
     * and leaves s_count at 5.
     */
    public static synchronized String getUniqueCacheName() {
        synchronized (m_cacheLock) {
            String name = "xmlpcache" + s_count++;

            while ((s_caches != null) && s_caches.containsKey(name)) {
                name = "xmlpcache" + s_count++;
            }

            return name;
        }
    }

    public String getName() {
        return m_cacheName;
    }

    public boolean contains(Serializable key) {
        return m_memoryStore.contains(key) || m_fileStore.contains(key);
    }

    /**
     * A key already in memory is replaced there; otherwise a full memory sends the item to the
     * file, and only then does a new key take a memory slot. A key already in the file but put
     * while memory has room lands in memory, and get then returns that copy because memory is
     * checked first.
     */
    public synchronized void put(Item item) throws java.io.IOException {
        if (item == null) {
            return;
        }

        if (m_memoryStore.contains(item.getKey())) {
            m_memoryStore.put(item);
        }
        else if (m_memoryStore.isFull()) {
            m_fileStore.put(item);
        }
        else {
            m_memoryStore.put(item);
        }
    }

    /**
     * File read failures are logged and reported as a miss, returning null.
     */
    public Item get(Serializable key) {
        Item item = m_memoryStore.get(key);

        if (item == null) {
            try {
                item = m_fileStore.get(key);
            } catch (IOException ex) {
                Logger.log(ex, 4);
            } catch (ClassNotFoundException ex) {
                Logger.log(ex, 4);
            }
        }
        return item;
    }

    public long getDataFileSize() {
        return m_fileStore.getDataSize();
    }

    public int getObjectCountInMemory() {
        return m_memoryStore.getSize();
    }

    public int getObjectCountInFile() {
        return m_fileStore.getSize();
    }

    public int getMaxMemorySize() {
        return m_maxItemInMemory;
    }

    /**
     * Measures the memory map by serializing it into a byte array and returning the byte count; a
     * serialization failure yields 0.
     */
    public long getMemoryStoreSize() {
        long size = 0;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bout);
            oos.writeObject(m_memoryStore.m_map);
            size = bout.size();
        } catch (IOException e) {
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }

        return size;
    }

    /**
     * The same byte-count measurement applied to the file store's key-to-position index, not to
     * the data file itself.
     */
    public long getFileStoreIndexSize() {
        long size = 0;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bout);
            oos.writeObject(m_fileStore.m_indexes);
            size = bout.size();
        } catch (IOException e) {
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }

        return size;
    }

    /**
     * Empties and drops both stores and unregisters this name, so a later getCache with the same
     * name creates a fresh instance.
     */
    public void clean() {
        if (m_memoryStore != null) {
            m_memoryStore.clean();
            m_memoryStore = null;
        }

        if (m_fileStore != null) {
            m_fileStore.clean();
            m_fileStore = null;
        }
        synchronized (m_cacheLock) {
            if (s_caches != null) {
                s_caches.remove(getName());
            }
        }

    }
}
