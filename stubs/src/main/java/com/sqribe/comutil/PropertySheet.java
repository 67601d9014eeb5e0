/* Stand-in for outside code that can't be had: the access layer for multidimensional (OLAP) servers; no such server can be reached here, so opening a connection fails with a clear message. */
package com.sqribe.comutil;

/** Connection settings (user, password, logon.*) of one access driver. */
public interface PropertySheet {
    void setProperty(String name, String value);

    /** Takes over every setting of the other sheet. */
    void copy(PropertySheet other) throws PropertyException;
}
