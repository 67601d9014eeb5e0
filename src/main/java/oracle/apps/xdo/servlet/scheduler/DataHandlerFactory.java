package oracle.apps.xdo.servlet.scheduler;

import oracle.apps.xdo.servlet.scheduler.toplink.ToplinkDataHandler;

/**
 * Factory class for data handler. Returns instance of data handler.
 */
public class DataHandlerFactory
{

  private DataHandlerFactory() {}

  /**
   * Returns an instance of data handler.
   *
   * @return An instance of DataHandler
   */
  public static DataHandler getDataHandler() {
    // Each call returns a new ToplinkDataHandler; no instance is cached or shared.
    return new ToplinkDataHandler() ;
  }
}
