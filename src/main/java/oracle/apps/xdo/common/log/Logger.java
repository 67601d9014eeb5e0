/*
 * Formats each message with a timestamp, its level and an optional source class, then prints it
 * and any stack trace to System.err. Every public log method leads to write, which drops the
 * message when its level is below sLevel. The level is volatile, so a setLevel made on one thread
 * is seen by all threads that log.
 */
package oracle.apps.xdo.common.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static log of the engine. A message is written to System.err when its
 * level is at or above the current level (1 = statement ... 6).
 */
public class Logger
{
  public static final int STATEMENT = 1;
  public static final int EXCEPTION = 4;
  public static final int ERROR = 5;

  /** Every message shows until the server configuration sets the level (the start-up line among them). */
  private static volatile int sLevel = STATEMENT;

  public static void setLevel(int level)
  {
    sLevel = level;
  }

  public static boolean isEnabled(int level)
  {
    return level >= sLevel;
  }

  public static boolean isDebugMode()
  {
    // True only while the level is STATEMENT or lower, that is while every message is written.
    return sLevel <= STATEMENT;
  }

  public static void log(String msg)
  {
    // A plain message is logged at STATEMENT, the lowest level, so it shows only in debug mode.
    write(null, msg, null, STATEMENT);
  }

  public static void log(String msg, int level)
  {
    write(null, msg, null, level);
  }

  public static void log(Object msg, int level)
  {
    // String.valueOf turns a null object into the text null.
    write(null, String.valueOf(msg), null, level);
  }

  public static void log(Throwable t)
  {
    write(null, null, t, EXCEPTION);
  }

  public static void log(Throwable t, int level)
  {
    write(null, null, t, level);
  }

  public static void log(String msg, Throwable t)
  {
    write(null, msg, t, EXCEPTION);
  }

  public static void log(Object source, String msg, int level)
  {
    write(source, msg, null, level);
  }

  public static void log(Object source, Throwable t, int level)
  {
    write(source, null, t, level);
  }

  private static void write(Object source, String msg, Throwable t, int level)
  {
    if (!isEnabled(level)) return;
    try
    {
      StringBuffer sb = new StringBuffer();
      // Prefix of month, day, two-digit year and time to the millisecond, then the numeric level.
      sb.append('[').append(new SimpleDateFormat("MMddyy_HHmmssSSS").format(new Date()))
        .append("][").append(level).append(']');
      if (source != null)
        sb.append('[').append(source instanceof Class ? ((Class) source).getName()
                                                     : source.getClass().getName()).append(']');
      // A message is shown in place of the throwable's text, but the stack trace is still printed
      // below it.
      if (msg != null) sb.append(' ').append(msg);
      else if (t != null) sb.append(' ').append(t);
      PrintStream err = System.err;
      // Locking the stream keeps a line and its stack trace together against other threads that
      // lock the same stream.
      synchronized (err)
      {
        err.println(sb.toString());
        if (t != null) t.printStackTrace(err);
      }
    }
    catch (Throwable ignore)
    {
      // logging never fails the caller
    }
  }
}
