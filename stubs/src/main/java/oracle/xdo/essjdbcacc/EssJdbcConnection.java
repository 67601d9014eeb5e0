/* Stand-in for outside code that can't be had: the access layer for multidimensional (OLAP) servers; no such server can be reached here, so opening a connection fails with a clear message. */
package oracle.xdo.essjdbcacc;

/** Only EssJdbcDataSource.open hands one out, and it cannot open any here. */
public class EssJdbcConnection {
    private EssJdbcConnection() {
    }

    public void close() {
    }
}
