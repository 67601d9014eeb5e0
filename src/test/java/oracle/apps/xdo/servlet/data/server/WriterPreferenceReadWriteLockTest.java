/*
 * Checks that a release from a thread that timed out waiting for the write lock leaves the
 * holder's lock in place. The second attempt still times out, and only the holder's own release
 * lets attempt(0) succeed at once.
 */
package oracle.apps.xdo.servlet.data.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WriterPreferenceReadWriteLockTest {

  @Test
  public void timedOutWriterReleasingDoesNotFreeTheHoldersLock() throws Exception {
    final ReadWriteLock lock = new WriterPreferenceReadWriteLock();
    assertTrue(lock.writeLock().attempt(100));
    final boolean[] got = new boolean[2];
    Thread other = new Thread() {
      public void run() {
        try {
          got[0] = lock.writeLock().attempt(50);
          lock.writeLock().release();
          got[1] = lock.writeLock().attempt(50);
        } catch (InterruptedException e) {
        }
      }
    };
    other.start();
    other.join();
    assertFalse(got[0]);
    assertFalse(got[1]);
    lock.writeLock().release();
    assertTrue(lock.writeLock().attempt(0));
  }
}
