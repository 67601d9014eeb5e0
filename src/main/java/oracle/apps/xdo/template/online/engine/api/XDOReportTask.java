/*
 * Declares a report task: its kind, its source DOM tree, the start, preview and save operations,
 * and the report context, output type and instance name it works on. Type names the kind of task.
 */
package oracle.apps.xdo.template.online.engine.api;

import oracle.apps.xdo.template.online.model.api.XDOReportContext;

import org.w3c.dom.Document;

public interface XDOReportTask
{

  public Type getTaskType();

  public Document getSourceDomTreeRoot();

  public void start();

  public void preview();

  public void save(String destFileName);

  public XDOReportContext getReportContext();

  public String getReportContextName();

  public XDOReportContext.OutputType getReportOutputType();

  public String getReportInstanceName();


  /**
   * Type does not override equals, so two Types built from the same name are not equal; compare
   * against the TEMPLATE, PDF and HTML constants by identity.
   */
  public final class Type
  {
    String mType;

    public Type(String typeName)
    {
      mType=typeName;
    }

    /**
     * Returns the name given to the constructor.
     */
    public String toString()
    {
      return mType;
    }

    public static final Type TEMPLATE = new Type("ReportTemplate");
    public static final Type PDF = new Type("ReportPdf");
    public static final Type HTML = new Type("ReportHtml");
  }
}
