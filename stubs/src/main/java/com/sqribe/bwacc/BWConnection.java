/* Stand-in for outside code that can't be had: the access layer for multidimensional (OLAP) servers; no such server can be reached here, so opening a connection fails with a clear message. */
package com.sqribe.bwacc;

import com.sqribe.access.DataAccessException;
import com.sqribe.comutil.PropertySheet;

public class BWConnection {
    public BWConnection(String url, PropertySheet settings) throws DataAccessException {
        throw new DataAccessException("Access to this OLAP server is not available on this server (" + url + ")");
    }

    public void close() {
    }
}
