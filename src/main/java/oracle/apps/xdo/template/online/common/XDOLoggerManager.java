/*
 * Returns the java.util.logging logger for a name, creating it and registering it with the global
 * LogManager when none is registered yet.
 */
package oracle.apps.xdo.template.online.common;

import java.util.logging.LogManager;
import java.util.logging.Logger;

public class XDOLoggerManager
{

  static LogManager logMgr = LogManager.getLogManager();

  /**
   * Synchronized, so concurrent first calls for one name cannot each create their own logger.
   */
  public static synchronized Logger getLogger(String packageName)
  {
    Logger logger = logMgr.getLogger(packageName);
    if (logger == null)
    {
      logger = Logger.getLogger(packageName);
      logMgr.addLogger(logger);
    }

    return logger;

  }
}
