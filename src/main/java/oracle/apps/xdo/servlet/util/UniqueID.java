package oracle.apps.xdo.servlet.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives numbers that are unique and increasing within the process.
 */
public class UniqueID
{
    private static final AtomicLong s_next = new AtomicLong(System.currentTimeMillis());

    public static long get()
    {
        return s_next.incrementAndGet();
    }
}
