package oracle.apps.xdo.common.xml;

import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;

/**
 * Runs an XSLT (1.0 or 2.0) stylesheet through Saxon.
 */
public class XSLTWrapper
{
  /**
   * @param config engine properties (may be null); none are read here
   */
  public XSLTWrapper(Properties config)
  {
  }

  public void transform(Reader xml, Reader xsl, OutputStream out) throws Exception
  {
    new TransformerFactoryImpl().newTransformer(new StreamSource(xsl))
      .transform(new StreamSource(xml), new StreamResult(out));
  }
}
