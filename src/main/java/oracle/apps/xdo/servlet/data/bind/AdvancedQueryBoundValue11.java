/*
 * Extends the 1.0 data template data set for definition 1.1. The template may come from a file,
 * the data can be streamed straight to a caller's stream through getXML, and the engine row tag
 * can be derived from the data set id.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.ScalableBoundValue;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.XMLUtils;

/**
 * A data set of report definition 1.1 produced by the data engine from a data template given
 * inline (dataTemplate) or as a file (dataTemplateRef path, relative to the report's folder
 * unless it starts with '/').
 */
public class AdvancedQueryBoundValue11 extends AdvancedQueryBoundValue
                                       implements ScalableBoundValue
{
  private String m_dataSetId;
  private String m_dataTemplatePath;

  public AdvancedQueryBoundValue11(String dataSetId)
  {
    m_dataSetId = dataSetId;
  }

  public void setDataTemplatePath(String path)
  {
    m_dataTemplatePath = path;
  }

  public void getXML(ReportRequest request, ReportContext ctx, OutputStream out)
    throws DataException
  {
    // Goes through the same cache handling as getValue, so cached data is reused here too.
    writeXML(request, ctx, out);
  }

  protected InputStream getDataTemplate(ReportContext ctx) throws DataException
  {
    // Inline template text wins over a path; with neither, the parent throws "No data template
    // defined".
    if (m_dataTemplate != null || m_dataTemplatePath == null)
      return super.getDataTemplate(ctx);
    Resource res = m_dataTemplatePath.startsWith("/")
      ? GlobalContext.getResourceProvider().getResource(m_dataTemplatePath)
      : GlobalContext.getResourceProvider().getLayoutTemplate(ctx.getReportAbsPath(), m_dataTemplatePath);
    if (res == null)
      throw new DataException("Data template not found: " + m_dataTemplatePath);
    return res.getInputStream();
  }

  protected String getRowTag(ReportRequest request)
  {
    // Used only when the request attribute _xrowtagchange is "true": the tag is the id
    // upper-cased, escaped as an XML element name and followed by _ROW, so an id of emp becomes
    // the escaped form of EMP plus _ROW.
    if ("true".equals(request.getAttribute("_xrowtagchange")) && m_dataSetId != null)
      return XMLUtils.escapeElementName(m_dataSetId.toUpperCase()) + "_ROW";
    return null;
  }
}
