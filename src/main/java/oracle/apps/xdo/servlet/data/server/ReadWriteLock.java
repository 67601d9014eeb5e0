package oracle.apps.xdo.servlet.data.server;

/**
 * The interface for a pair of locks for reading and writing access.
 */
public interface ReadWriteLock {
    /**
     * @return the lock used for reading.
     */
    public Sync readLock();

    /**
     * @return the lock used for writing.
     */
    public Sync writeLock();
}
