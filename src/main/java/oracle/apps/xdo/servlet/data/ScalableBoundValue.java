package oracle.apps.xdo.servlet.data;

import java.io.OutputStream;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;

/**
 * A BoundValue interface extended to support
 * writing its XML directly to an output stream
 */
public interface ScalableBoundValue extends BoundValue
{

  /**
   * Writes the XML straight to out instead of returning it; failures arrive as DataException.
   */
  public void getXML(ReportRequest request, ReportContext ctxt,
                     OutputStream out)
      throws DataException;

}
