package oracle.apps.xdo.servlet;

/**
 * Base of the exceptions raised while a report is defined or processed.
 */
public class ReportException extends Exception {
  public ReportException() {
  }

  public ReportException(String s) {
    super(s);
  }

  public ReportException(Throwable t) {
    super(t);
  }
}
