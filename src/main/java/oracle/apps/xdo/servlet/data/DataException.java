package oracle.apps.xdo.servlet.data;

import oracle.apps.xdo.servlet.ReportException;

/**
 * Raised when report data can not be bound, fetched or converted.
 */
public class DataException extends ReportException {
  public DataException() {
  }

  public DataException(String s) {
    super(s);
  }

  public DataException(Throwable t) {
    super(t);
  }
}
