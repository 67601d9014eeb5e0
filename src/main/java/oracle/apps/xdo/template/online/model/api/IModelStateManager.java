/*
 * Read access to the state of one model build: the XSL-FO result document, the preprocessing flag
 * and chart preprocessing, indentation, field types, and the node factories for FO, XSL, shared,
 * chart and design nodes, which factories and visitors fetch here instead of holding their own.
 */
package oracle.apps.xdo.template.online.model.api;

import java.util.Map;

import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.util.IDomNodeFactory;
import oracle.apps.xdo.template.online.model.util.IResultNodeFactory;
import oracle.xml.parser.v2.XMLElement;

// IModelStateManager - the state of one model build, as the factories and visitors see it
public interface IModelStateManager
{
  public XDODocument getXslfoDocumentNode();

  public boolean preprocessing();

  public boolean preprocessChart(XMLElement chart);

  public int getIndent();

  public Map<String, String> getFieldTypeMap();

  public IResultNodeFactory getFoNodeFactory();

  public IResultNodeFactory getXslNodeFactory();

  public IResultNodeFactory getSharedNodeFactory();

  public IResultNodeFactory getChartNodeFactory();

  public IDomNodeFactory getXDONodeFactory();
}
