package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataTypes;
import oracle.apps.xdo.servlet.data.ScalableBoundValue;
import oracle.apps.xdo.servlet.data.bind.SQLBoundValue11;
import oracle.apps.xdo.servlet.data.server.ValueSet;

/**
 * Report context of the 1.1 definition format: adds value sets, hidden templates, data sets
 * streamed by id and a cacheable flag to the base context.
 */
public class ReportContextImplV11 extends ReportContextImpl {

  /** Value set id to its BoundValue. */
  protected Hashtable m_valueSets = new Hashtable();
  /** Templates not shown to the user, by name. */
  protected Hashtable m_hiddenTemplates = new Hashtable();
  protected boolean m_cacheable = true;

  public ReportContextImplV11() {
    super();
  }

  public void setValueSet(String valueSetId, BoundValue value) {
    m_valueSets.put(valueSetId, value);
  }

  /**
   * Gets the value set, evaluated once per request; null when no value set has that id.
   */
  public ValueSet getValueSet(String valueSetId, ReportRequest request) throws DataException {
    BoundValue bv = (valueSetId == null) ? null : (BoundValue) m_valueSets.get(valueSetId);
    if (bv == null)
      return null;
    ValueSet vs = request.getValueSet(valueSetId);
    if (vs == null) {
      vs = (ValueSet) bv.getValue(request, this, DataTypes.VALUESET);
      if (vs != null)
        request.setValueSet(valueSetId, vs);
    }
    return vs;
  }

  public SQLBoundValue11 getSQLBoundValue11(String valueSetId, ReportRequest request)
    throws DataException {
    Object bv = (valueSetId == null) ? null : m_valueSets.get(valueSetId);
    if (!(bv instanceof SQLBoundValue11))
      throw new DataException("Value set is not an SQL query: " + valueSetId);
    return (SQLBoundValue11) bv;
  }

  public void addTemplate(LayoutTemplate template) {
    if (template != null && !template.isVisible())
      m_hiddenTemplates.put(template.getName(), template);
    else
      super.addTemplate(template);
  }

  public void getReportXMLData(ReportRequest request, OutputStream out) throws DataException {
    getDataSet(m_reportDataSetId, request, out);
  }

  /**
   * Writes the XML of the data set with that id to out (UTF-8).
   */
  public void getDataSet(String dataSetId, ReportRequest request, OutputStream out)
    throws DataException {
    BoundValue bv = (dataSetId == null) ? null : (BoundValue) m_data.get(dataSetId.trim());
    if (bv == null)
      throw new DataException("Data not defined: " + dataSetId);
    if (bv instanceof ScalableBoundValue) {
      ((ScalableBoundValue) bv).getXML(request, this, out);
      return;
    }
    String xml = (String) bv.getValue(request, this, DataTypes.XML);
    try {
      if (xml != null)
        out.write(xml.getBytes("UTF-8"));
    } catch (IOException e) {
      throw new DataException(e);
    }
  }

  public boolean isCacheable() {
    return m_cacheable;
  }

  public void setCacheable(boolean flag) {
    m_cacheable = flag;
  }
}
