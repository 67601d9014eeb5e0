/*
 * Declares the report engine contract: operations that turn XML designs, chart data, crosstab
 * input and template and DTD files into XMLDocument results, plus access to the engine's
 * XDOReportContext and factories for XDOReportTask. OnlineReportProcessor obtains engines through
 * XDOReportProcessFactory.createReportEngine. Every transforming or generating method reports
 * failure as the checked XDOEngineException, while the getters and task factories declare no
 * exceptions.
 */
package oracle.apps.xdo.template.online.engine.api;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.xml.parser.v2.XMLDocument;

public interface XDOReportEngine
{
  public XMLDocument transformChart(InputStream chartDataXmlStream)
        throws XDOEngineException;

  public XMLDocument convertXmlDesignToXslfo(InputStream designStream, InputStream xmlDataStream)
      throws XDOEngineException;
      
  /**
   * Same as the two-stream overload but takes no separate XML data stream.
   */
  public XMLDocument convertXmlDesignToXslfo(InputStream designStream)
      throws XDOEngineException;  
  
  public boolean xml2XslTransform() throws XDOEngineException;

  /**
   * Declares no exception, unlike the transforming methods.
   */
  public XMLDocument getXsldocument();

  public XMLDocument generateXSL(String[] dtdElements, String[] rptElements,
                                 String templateFile, String dtdFile)
                          throws XDOEngineException;

  /**
   * Adds a raw Map of extra parameters to the four-argument generateXSL.
   */
  public XMLDocument generateXSL(String[] dtdElements,
                                          String[] rptElements,
                                          String templateFile,
                                          String dtdFile,
                                          Map param)
                          throws XDOEngineException;

  public XMLDocument getXslfoDocumentNode();

  /**
   * Paired with getContext; the no-argument createTask and prepareDomTree overloads take no
   * context or input of their own.
   */
  public void setContext(XDOReportContext context);

  public XDOReportContext getContext();

  public XDOReportTask createTask();

  /**
   * Takes the context explicitly instead of using the one set through setContext.
   */
  public XDOReportTask createTask(XDOReportContext context);

  public XMLDocument prepareDomTree(String dataSourceXML, String templateXML)
                       throws XDOEngineException;

  public XMLDocument prepareDomTree()
                       throws XDOEngineException;

  public XMLDocument generateXslTreeModel(InputStream xlsInputStream, InputStream xmlInputStream)
                       throws XDOEngineException;

  /**
   * The four transformCrosstab overloads differ in two ways: whether the data arrives as a stream
   * or as an already parsed XMLDocument, and whether a Locale is given.
   */
  public XMLDocument transformCrosstab(InputStream crosstabDataXmlStream,
                                       InputStream crosstabDesignXmlStream)
                       throws XDOEngineException;


  public XMLDocument transformCrosstab(InputStream xlsStream,
                                       InputStream xmlStream,
                                       Locale locale)
                       throws XDOEngineException;

  public XMLDocument transformCrosstab(InputStream xlsStream,
                                       XMLDocument xmlDoc)
                       throws XDOEngineException;

  public XMLDocument transformCrosstab(InputStream xlsStream,
                                       XMLDocument xmlDoc,
                                       Locale locale)
                       throws XDOEngineException;

}
