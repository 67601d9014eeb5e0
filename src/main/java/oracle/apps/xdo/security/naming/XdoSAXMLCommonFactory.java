package oracle.apps.xdo.security.naming;

import java.util.Hashtable;

/**
 * Common part of the naming factories over the principals XML document.
 */
public class XdoSAXMLCommonFactory {

    /**
     * Returns the environment value of the given name, or defaultValue if the
     * environment is null or has no such value.
     */
    public static String getEnvironmentValue(Hashtable env, String name, String defaultValue) {
        Object value = env == null ? null : env.get(name);
        return value == null ? defaultValue : value.toString();
    }
}
