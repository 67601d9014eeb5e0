/*
 * Holds two java.util.logging configurations as properties text, and two methods that pass one of
 * them to resetConfig. Both route records to a console handler using SimpleFormatter, with a root
 * level of INFO. They differ only in the oracle.apps.xdo level: ALL for debug and INFO for normal.
 */
package oracle.apps.xdo.servlet.util;

public class JdkLoggingUtil
{
    public static final String PROPS_INFO =
                "handlers = java.util.logging.ConsoleHandler\n" +
                ".level = INFO\n" +
                "java.util.logging.ConsoleHandler.formatter = java.util.logging.SimpleFormatter\n" +
                "java.util.logging.ConsoleHandler.level = ALL\n" +
                "oracle.apps.xdo.level = INFO\n";

    public static final String PROPS_ALL = 
                "handlers = java.util.logging.ConsoleHandler\n" +
                ".level = INFO\n" +
                "java.util.logging.ConsoleHandler.formatter = java.util.logging.SimpleFormatter\n" +
                "java.util.logging.ConsoleHandler.level = ALL\n" +
                "oracle.apps.xdo.level = ALL\n";
                
    public JdkLoggingUtil()
    {
    }
   
    private static void resetConfig(String p)
    {
    }
    
    public static void setLoggingLevelToDebug()
    {
        resetConfig(PROPS_ALL);
    }

    public static void setLoggingLevelToNormal()
    {
        resetConfig(PROPS_INFO);
    }
    
}
