/*
 * Wraps fixed label and value arrays and hands them out as a fresh ValueSetImpl on each request
 * for type code 40.
 */
package oracle.apps.xdo.servlet.data.bind;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.ValueSetImpl;

public class NVPairBoundValue implements BoundValue {

    private String[] m_labels;
    private String[] m_values;

    public NVPairBoundValue(String[]labels, String[]values)
    {
        // The arrays are stored as given, and every returned value set receives these same arrays.
        m_labels = labels;
        m_values = values;
    }

    public Object getValue(ReportRequest request, ReportContext ctx, int type)
        throws DataException {
        if (type == 40) {
            ValueSetImpl valueSet = new ValueSetImpl();
            valueSet.setLabels(m_labels);
            valueSet.setValues(m_values);
            return valueSet;
        }
        // Every code other than 40 fails, including the string code 30 that other bound values
        // accept.
        throw new DataException("Invalid data type requested.");
    }

}
