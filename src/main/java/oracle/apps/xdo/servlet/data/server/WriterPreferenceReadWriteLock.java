/*
 * Two Sync objects share this lock's monitor and state: the current writer thread, a count of
 * waiting writers, and a per-thread count of read holds. Readers wait while a writer holds the
 * lock or is waiting for it; writers wait while anyone holds it. Every change of state ends in
 * notifyAll, so all waiters re-check their condition.
 */
package oracle.apps.xdo.servlet.data.server;

import java.util.HashMap;

/**
 * Read/write lock where waiting writers go before new readers. Neither side is reentrant, and
 * release() does nothing for a thread that does not hold the lock (callers release in finally
 * blocks, also after an attempt that timed out).
 */
public class WriterPreferenceReadWriteLock implements ReadWriteLock {
    private Thread m_writer;
    private int m_waitingWriters;
    /**
     * Maps each reading thread to the number of read holds it has; an empty map means no readers.
     */
    private final HashMap m_readers = new HashMap();

    private final Sync m_readLock = new Sync() {
        public boolean acquire() throws InterruptedException {
            return attempt(-1);
        }

        public boolean attempt(long msecs) throws InterruptedException {
            synchronized (WriterPreferenceReadWriteLock.this) {
                long end = System.currentTimeMillis() + msecs;
                // A waiting writer also blocks new readers, which is what gives writers
                // preference. Because wait may return early, the loop re-checks both the condition
                // and the remaining time.
                while (m_writer != null || m_waitingWriters > 0) {
                    if (!waitUntil(msecs, end))
                        return false;
                }
                Thread t = Thread.currentThread();
                Integer n = (Integer) m_readers.get(t);
                m_readers.put(t, new Integer(n == null ? 1 : n.intValue() + 1));
                return true;
            }
        }

        public void release() {
            synchronized (WriterPreferenceReadWriteLock.this) {
                Thread t = Thread.currentThread();
                Integer n = (Integer) m_readers.get(t);
                if (n == null)
                    return;
                if (n.intValue() > 1)
                    m_readers.put(t, new Integer(n.intValue() - 1));
                else
                    m_readers.remove(t);
                // Wakes writers that may now find the reader map empty.
                WriterPreferenceReadWriteLock.this.notifyAll();
            }
        }
    };

    private final Sync m_writeLock = new Sync() {
        public boolean acquire() throws InterruptedException {
            return attempt(-1);
        }

        public boolean attempt(long msecs) throws InterruptedException {
            synchronized (WriterPreferenceReadWriteLock.this) {
                long end = System.currentTimeMillis() + msecs;
                // Counted before waiting, so readers that arrive meanwhile hold back.
                m_waitingWriters++;
                try {
                    while (m_writer != null || !m_readers.isEmpty()) {
                        if (!waitUntil(msecs, end))
                            return false;
                    }
                    m_writer = Thread.currentThread();
                    return true;
                } finally {
                    // Runs on success, timeout and interruption alike; the notifyAll lets readers
                    // held back only by this waiting writer proceed.
                    m_waitingWriters--;
                    WriterPreferenceReadWriteLock.this.notifyAll();
                }
            }
        }

        public void release() {
            synchronized (WriterPreferenceReadWriteLock.this) {
                if (m_writer != Thread.currentThread())
                    return;
                m_writer = null;
                WriterPreferenceReadWriteLock.this.notifyAll();
            }
        }
    };

    /** Waits on this lock; msecs < 0 waits without limit. Returns false once the time is up. */
    private boolean waitUntil(long msecs, long end) throws InterruptedException {
        if (msecs < 0) {
            wait();
            return true;
        }
        // Example: attempt(0) sets end to the start time, so left is at most 0 and the attempt
        // fails at once without waiting.
        long left = end - System.currentTimeMillis();
        if (left <= 0)
            return false;
        wait(left);
        return true;
    }

    public Sync readLock() {
        return m_readLock;
    }

    public Sync writeLock() {
        return m_writeLock;
    }
}
