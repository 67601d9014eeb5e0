package oracle.apps.xdo.service.scheduling;

/**
 * Defines a checked exception that is used in the SchedulingService class.
 * @see SchedulingService
 */
public class SchedulingException extends Exception
{
  /**
   * Checked wrapper; the Quartz service passes scheduler, cron parse and file errors through as
   * the cause.
   */
  public SchedulingException()
  {
  }

  public SchedulingException(String pMessage)
  {
    super(pMessage);
  }

  public SchedulingException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }

  public SchedulingException(Throwable pCause)
  {
    super(pCause);
  }
}
