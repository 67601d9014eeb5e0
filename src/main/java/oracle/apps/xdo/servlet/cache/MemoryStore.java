/*
 * Holds cache items in a HashMap keyed by item key, bounded by the owning cache's memory limit.
 */
package oracle.apps.xdo.servlet.cache;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MemoryStore {
    protected Map m_map;
    protected Cache m_cache;

    protected MemoryStore(Cache cache) {
        m_cache = cache;
        m_map = new HashMap(m_cache.getMaxMemorySize());
    }

    public synchronized boolean contains(Serializable key) {
        return m_map.containsKey(key);
    }

    public synchronized void put(Item element) throws IOException {
        if (element == null) {
            return;
        }

        // Replacing an existing key is always allowed; a new key is not stored once the map holds
        // getMaxMemorySize entries, as with the 11th new key under the default limit of 10.
        if (m_map.containsKey(element.getKey()) || !isFull()) {
            m_map.put(element.getKey(), element);
        }
    }

    public synchronized Item get(Serializable key) {
        Item item = (Item)m_map.get(key);
        return item;
    }

    public int getSize() {
        return m_map.size();
    }

    protected boolean isFull() {
        return m_map.size() >= m_cache.getMaxMemorySize();
    }

    public void clean() {
        m_map.clear();
    }
}
