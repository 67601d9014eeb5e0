/* Stand-in for outside code that can't be had: the access layer for multidimensional (OLAP) servers; no such server can be reached here, so opening a connection fails with a clear message. */
package com.sqribe.msmdacc;

import com.sqribe.access.DataAccessException;

/** Only MsmdDataSource.open hands one out, and it cannot open any here. */
public class MsmdConnection {
    private MsmdConnection() {
    }

    public void close() throws DataAccessException {
    }
}
