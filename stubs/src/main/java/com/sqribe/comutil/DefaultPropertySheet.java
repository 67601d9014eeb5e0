/* Stand-in for outside code that can't be had: the access layer for multidimensional (OLAP) servers; no such server can be reached here, so opening a connection fails with a clear message. */
package com.sqribe.comutil;

import java.util.HashMap;
import java.util.Map;

public class DefaultPropertySheet implements PropertySheet {
    private final String driverClass;
    private final Map<String, String> values = new HashMap<String, String>();

    public DefaultPropertySheet(String driverClass) {
        this.driverClass = driverClass;
    }

    public void setProperty(String name, String value) {
        values.put(name, value);
    }

    public void copy(PropertySheet other) throws PropertyException {
        if (!(other instanceof DefaultPropertySheet)) {
            throw new PropertyException("Cannot copy settings from " + other);
        }
        values.putAll(((DefaultPropertySheet)other).values);
    }

    public String toString() {
        return "settings of " + driverClass;
    }
}
