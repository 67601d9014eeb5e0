/* Stand-in for outside code that can't be had: the access layer for multidimensional (OLAP) servers; no such server can be reached here, so opening a connection fails with a clear message. */
package com.sqribe.comutil;

public class PropertyException extends Exception {
    public PropertyException(String message) {
        super(message);
    }
}
