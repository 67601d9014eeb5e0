package oracle.apps.xdo.server;

/**
 * The Exception class thrown to indicate that an error occurred during the processing of a report.
 */

public class ReportException extends ServerException
{
  
  /**
   * Creates a new <code>ReportException</code> without 
   * a detail message.
  */
  public ReportException() 
  {
    super();
  }
  
  /**
   * Creates a new <code>ReportException</code> with the
   * specified detail message.
   * 
   * @param   message   the detail message.
   */
  public ReportException(String message) 
  {
    super( message );
  }
  
  /**
   * Creates a new <code>ReportException</code> with the
   * specified cause.
   * 
   * @param   cause   the cause of the exception.
   */
  public ReportException(Throwable cause) 
  {
    // The no-argument superclass constructor runs implicitly before this assignment, so no detail
    // message is passed up from the cause here.
    t = cause;
  }
}
