/*
 * Runs a multidimensional query against a configured OLAP data source and returns its XML. The
 * setters store the query and the data-source name as StringBoundValue instances. getXML resolves
 * both for the request and looks up the source. It then chooses a connection and executor mode
 * from the source's type string and streams the result to the caller's OutputStream. getValue
 * wraps this in an in-memory buffer for callers that want a String.
 */
package oracle.apps.xdo.servlet.data.bind;

import com.sqribe.bwacc.BWConnection;
import com.sqribe.msmdacc.MsmdConnection;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.dataengine.datasource.plugin.OlapExecutor;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.OLAPDataSource;
import oracle.apps.xdo.servlet.data.ScalableBoundValue;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
import oracle.xdo.essjdbcacc.EssJdbcConnection;

/**
 * OLAP bound value class.
 */
public class OLAPBoundValue11 implements ScalableBoundValue {

    /**
     * This field and m_olapQuery stay null until their setters run. getXML needs both, so the
     * setters must be called first.
     */
    private StringBoundValue m_dataSourceName;
    private int m_outputType;
    private StringBoundValue m_olapQuery;
    private int m_timeout;

    /**
     * Execute the query defined. The <code>getValue()</code> method
     * delegates the data retrieval to this method.
     *
     * @param request the report request
     * @param ctx the report context
     * @param out the stream to dump the data.
     */
    public void getXML(ReportRequest request, ReportContext ctx,
                       OutputStream out) throws DataException {

        // Both values are resolved through the request and context with type code 30, so they are
        // evaluated for each call and not once at set-up.
        String dataSourceRef = (String)m_dataSourceName.getValue(request, ctx, 30);
        String mdxQuery =
                (String)m_olapQuery.getValue(request, ctx, 30);

        DataSourceConfig dsConfig =
                GlobalContext.getConfigProvider().getDataSourceConfig();

        DataSource ds =
                dsConfig.getOlapDataSource(dataSourceRef);

        Object connection = null;
        int olapType = 0;


        // The executor writes its XML straight into out. The stream is opened before the query and
        // connection are set.
        OlapExecutor tess = new OlapExecutor();
        tess.openStream(out);
        tess.setOlapQuery(mdxQuery);

        // Each of the three recognised type strings gets a mode number of 0, 1 or 2. Any other
        // type string leaves the connection null and the mode at 0, and then nothing is closed in
        // the finally block.
        if (((OLAPDataSource)ds).getOlapType().equals("ESSBASE")) {
            connection = (EssJdbcConnection)ds.getOlapConnection();
            olapType = 0;
        } else if (((OLAPDataSource)ds).getOlapType().equals("MSMD2000") ||
                   ((OLAPDataSource)ds).getOlapType().equals("MSMD2005")) {
            connection = (MsmdConnection)ds.getOlapConnection();
            olapType = 1;
        } else if (((OLAPDataSource)ds).getOlapType().equals("SAPBW")) {
            connection = (BWConnection)ds.getOlapConnection();
            olapType = 2;
        }
        tess.setOlapConnection(connection);
        // The finally block returns the connection to the data source whether or not execution
        // fails.
        try {
            tess.getXML(olapType);
        } catch (XDOException e) {
            throw new DataException (e);
        } finally {
            if (connection != null) {
                ds.closeOlapConnection(connection);
            }
        }
    }

    // implementation of BoundValue interface.
    public Object getValue(ReportRequest request, ReportContext ctx, int type)
        throws DataException {
        ByteArrayOutputStream out = null;
        // Codes 30 and 31 buffer the whole result in memory and decode it as UTF-8. Any other code
        // returns null and does not raise an error.
        if (type == 30 ||
            type == 31) {
            try {
                out = new ByteArrayOutputStream();
                getXML(request, ctx, out);
                return out.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new DataException(e);
            } catch (DataException e) {
                throw new DataException(e);
            }
        }
        return null;
    }

    // implementation of ScalableBoundValue interface.

    public void setOlapQuery(String olapQuery) {
        m_olapQuery = new StringBoundValue(olapQuery);
    }

    /**
     * Name of the datasource entry in the configuration file.
     */
    public void setDataSourceName(String dataSourceRef) {
        m_dataSourceName = new StringBoundValue(dataSourceRef);
    }


    // no-operation methods
    public void setOutput(String name) {
    }

    public void setCacheEnabled(boolean cacheEnabled) {
    }

    public void setTimeout(int timeout) {
        m_timeout = timeout;
    }
}
