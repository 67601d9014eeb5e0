/*
 * Keeps cache items on disk in one random-access data file, serializing each item and appending
 * its bytes at the end. An in-memory index maps each key to the byte offset and length of its
 * latest copy, so get seeks straight to it and deserializes. Replacing a key appends a new copy
 * and repoints the index; the earlier bytes stay in the file until clean deletes it.
 */
package oracle.apps.xdo.servlet.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;

import oracle.apps.xdo.common.log.Logger;

public class FileStore {
    private RandomAccessFile m_itemStore;
    /**
     * Key to Index; only the newest entry per key is reachable.
     */
    protected HashMap m_indexes = new HashMap(100);
    private final Cache m_cache;
    private final String m_dirAbsPath;
    private File m_dataFile;
    /**
     * Sum of all bytes appended by put, superseded copies included; nothing ever reduces it.
     */
    private long m_totalSize;
    /**
     * Counts put calls, so replacing a key raises it even though the index size stays the same.
     */
    private int m_counter;

    /**
     * Creates the directory when missing and fails if the path is an existing non-directory; the
     * data file is named xdo plus the cache name and opened in rw mode, which keeps any existing
     * contents.
     */
    public FileStore(Cache cache, String filePath) throws Exception {
        m_cache = cache;
        m_dirAbsPath = filePath;

        try {
            File dir = new File(m_dirAbsPath);

            if (dir.exists() && !dir.isDirectory()) {
                throw new Exception("Cache directory " +
                                    dir.getCanonicalPath() +
                                    " exists and is not a directory.");
            }

            if (!dir.exists() && !dir.mkdirs()) {
                throw new Exception("Could not create cache directory " +
                                    dir.getCanonicalPath() + ".");
            }

            m_dataFile = new File(dir, "xdo" + m_cache.getName());
            m_itemStore = new RandomAccessFile(m_dataFile, "rw");

        } catch (final IOException ioe) {
            if (m_itemStore != null) {
                m_itemStore.close();
            }

            throw ioe;
        }
    }

    public synchronized boolean contains(Serializable key) {
        return m_indexes.containsKey(key);
    }

    public synchronized Item get(Serializable key)
        throws java.io.IOException, ClassNotFoundException {
        Index index = (Index)m_indexes.get(key);

        if (index == null) {
            return null;
        }

        Item item = read(index);
        return item;
    }

    /**
     * Reads exactly payloadSize bytes from position; readFully throws EOFException if the file
     * ends first.
     */
    private Item read(Index index)
        throws java.io.IOException, ClassNotFoundException {

            m_itemStore.seek(index.position);

            byte[] buffer = new byte[index.payloadSize];
            m_itemStore.readFully(buffer);

            ByteArrayInputStream instr = new ByteArrayInputStream(buffer);
            ObjectInputStream objstr = new ObjectInputStream(instr);

            Item item = (Item)objstr.readObject();
            return item;

    }

    /**
     * Serializes the item fully before writing so its length is known, then appends at the current
     * file end; a 300-byte item written to a 1000-byte file gets position 1000 and payloadSize
     * 300, leaving the file at 1300 bytes.
     */
    public synchronized void put(Item item) throws IOException {
        Serializable key = item.getKey();
        // Dropping the old entry first means a failed write leaves the key absent instead of
        // pointing at its old copy.
        m_indexes.remove(key);

        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        ObjectOutputStream objstr = new ObjectOutputStream(outstr);
        objstr.writeObject(item);
        objstr.close();

        byte[] buffer = outstr.toByteArray();

        Index index = new FileStore.Index();
        index.position = m_itemStore.length();
        index.payloadSize = buffer.length;
        m_itemStore.seek(index.position);

        m_itemStore.write(buffer);

        m_totalSize += buffer.length;

        m_indexes.put(key, index);
        m_counter++;
    }

    /**
     * Clears the index, then closes and deletes the data file; errors are logged, and the file
     * handle is set to null either way.
     */
    public synchronized void clean() {
        try {
            m_indexes.clear();

            if (m_itemStore != null) {
                m_itemStore.close();
            }
            m_dataFile.delete();
        } catch (Exception e) {
            Logger.log(e, 4);
        } finally {
            m_itemStore = null;
        }
    }

    public synchronized int getSize() {
        return m_counter;
    }

    public long getDataSize() {
        return m_totalSize;
    }

    private static class Index implements Serializable {
        private long position;
        private int payloadSize;
    }
}
