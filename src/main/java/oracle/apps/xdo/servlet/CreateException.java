/*
 * A ReportException whose constructors pass the message or cause straight to ReportException.
 */
package oracle.apps.xdo.servlet;

public class CreateException extends ReportException {
  public CreateException() {
  }

  public CreateException(String s) {
    super(s);
  }

  public CreateException(Throwable t) {
    super(t);
  }
}
