/*
 * Marks cache state with a lock resource at /cache.lock held by the configuration provider from
 * GlobalContext. getLock creates the resource when absent and returns a CacheLock that looks the
 * resource up again. getTimestamp reports its last-modified time, and update rewrites its
 * contents.
 */
package oracle.apps.xdo.servlet.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;

public class CacheLock {
    private static String mLockPath = "/cache.lock";
    private Resource mLock;

    /**
     * Private; instances come from getLock, and mLock is null when the provider has no resource at
     * the path.
     */
    private CacheLock() {
        // check for existing lock
        mLock = GlobalContext.getConfigProvider().getResource(mLockPath);
    }

    /**
     * Returns -1 when no lock resource was found at construction.
     */
    public long getTimestamp() {
        if (mLock != null) {
            return mLock.lastModified();
        }

        return -1;
    }

    public static CacheLock getLock() {
        // check for existing lock
        Resource lock =
            GlobalContext.getConfigProvider().getResource(mLockPath);

        // A random suffix from 0 to 999999 names the temporary resource, so concurrent callers
        // write to separate paths before the rename; a false return from the rename is only
        // logged, and a CacheLock is still returned.
        if (lock == null) {
            // get a random number
            int suffix = (int)(Math.random() * 1000000);

            // create a temporary lock resource, then rename it into place
            GlobalContext.getConfigProvider().writeResource(mLockPath + suffix,
                                                            null);

            if (!GlobalContext.getConfigProvider().renameResource(mLockPath +
                                                                  suffix,
                                                                  "cache.lock")) {
                Logger.log("File lock already exists", 1);
            }
        }

        return new CacheLock();
    }


    /**
     * Opens the lock resource for writing and writes the single line UPDATE; a missing resource
     * prints the stack trace and nothing is written.
     */
    public void update() {
        OutputStream out = null;
        PrintWriter pw = null;

        try {
            out = GlobalContext.getConfigProvider().getConfigOutputStream(mLockPath);
            pw = new PrintWriter(out);
            pw.println("UPDATE");
            pw.flush();
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
