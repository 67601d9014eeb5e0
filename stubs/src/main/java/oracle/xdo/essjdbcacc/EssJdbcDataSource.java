/* Stand-in for outside code that can't be had: the access layer for multidimensional (OLAP) servers; no such server can be reached here, so opening a connection fails with a clear message. */
package oracle.xdo.essjdbcacc;

import com.sqribe.access.DataAccessException;
import com.sqribe.comutil.DefaultPropertySheet;
import com.sqribe.comutil.PropertySheet;

public class EssJdbcDataSource {
    private final String url;
    private final PropertySheet sheet = new DefaultPropertySheet(EssJdbcDataSource.class.getName());
    private String tmpDirectory;

    public EssJdbcDataSource(String name, String description, String url) {
        this.url = url;
    }

    public void setTmpDirectory(String dir) {
        tmpDirectory = dir;
    }

    public PropertySheet getPropertySheet() {
        return sheet;
    }

    public Object open() throws DataAccessException {
        throw new DataAccessException("Access to this OLAP server is not available on this server (" + url + ")");
    }
}
