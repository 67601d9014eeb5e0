/*
 * Captures System.err to check Logger's level filter, its message formats and its debug flag. The
 * stream and level 4 are restored after each test because both are global.
 */
package oracle.apps.xdo.common.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class LoggerTest
{
  private final PrintStream mErr = System.err;

  @After
  public void restore()
  {
    System.setErr(mErr);
    Logger.setLevel(4);
  }

  /** The levels GlobalContext sets: 4 normally, 1 for DEBUG_LEVEL=debug. */
  @Test
  public void writesOnlyMessagesAtOrAboveTheLevel()
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setErr(new PrintStream(buf, true));

    Logger.setLevel(4);
    // STATEMENT is below level 4 and is dropped, while the EXCEPTION message and the Throwable
    // pass, the latter with its stack trace.
    Logger.log("dropped at level 4", Logger.STATEMENT);
    Logger.log(this, "from job", Logger.EXCEPTION);
    Logger.log(new IllegalStateException("broken"));
    assertFalse(Logger.isDebugMode());
    assertFalse(Logger.isEnabled(3));

    Logger.setLevel(1);
    Logger.log("debug on", Logger.STATEMENT);
    assertTrue(Logger.isDebugMode());

    String out = buf.toString();
    assertFalse(out.contains("dropped at level 4"));
    // A message logged with a source object is prefixed with the level and that object's class
    // name.
    assertTrue(out.contains("[4][" + LoggerTest.class.getName() + "] from job"));
    assertTrue(out.contains("java.lang.IllegalStateException: broken"));
    assertTrue(out.contains("\tat "));
    assertTrue(out.contains("[1] debug on"));
  }
}
