/*
 * Turns a throwable's stack trace, as printStackTrace writes it including any causes, into a
 * String through an in-memory StringWriter.
 */
package oracle.apps.xdo.servlet.scheduler;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

  public static String getStackTrace(Throwable e) {

    PrintWriter pw = null;
    StringWriter sw = null;

    try {

      sw = new StringWriter();
      pw = new PrintWriter(sw);

      e.printStackTrace(pw);
      pw.flush();
      pw.close();

      return (sw.toString());

    } finally {
      pw = null;
      sw = null;
    }
  }

}
