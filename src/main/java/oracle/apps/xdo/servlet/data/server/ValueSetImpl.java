/*
 * Mutable holder for a value set's label and value arrays; the arrays are stored and returned as
 * given, and both stay null until set.
 */
package oracle.apps.xdo.servlet.data.server;

/**
 * Default implementation of ValueSet interface.
 *
 */
public class ValueSetImpl implements ValueSet {

    protected String[] m_labels;
    protected String[] m_values;

    public String[] getLabels() {
        return m_labels;
    }

    public String[] getValues()
    {
        return m_values;
    }


    public void setLabels(String[] labels) {
         m_labels = labels;
    }

    public void setValues(String[] values)
    {
         m_values = values;
    }

}
