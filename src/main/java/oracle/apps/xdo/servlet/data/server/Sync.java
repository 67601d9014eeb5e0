package oracle.apps.xdo.servlet.data.server;

/**
 * One side of a ReadWriteLock.
 */
public interface Sync {
    public boolean acquire() throws InterruptedException;

    public boolean attempt(long msecs) throws InterruptedException;

    public void release();
}
