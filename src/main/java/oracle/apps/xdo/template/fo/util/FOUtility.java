/*
 * Runs one XSLT transformation with Saxon, applying a stylesheet to XML data, and returns or
 * writes the output. An instance holds the two inputs given by setXml and setXsl for generateFO,
 * while the static createFO overloads take them as arguments; all three paths end in transform.
 * They differ only in where the output goes and how a failure is reported: XDOException,
 * IOException or RuntimeException.
 */
package oracle.apps.xdo.template.fo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.template.rtf.XSLTFunctions;
import oracle.xml.parser.v2.XMLDocument;

/**
 * Applies an XSL stylesheet (XSLT 2.0, Saxon) to XML data.
 */
public class FOUtility
{
  /**
   * Read by generateFO; null until setXml is called, and likewise for mXsl with setXsl.
   */
  private InputStream mXml;
  private InputStream mXsl;

  public FOUtility()
  {
  }

  public void setXml(InputStream xml)
  {
    mXml = xml;
  }

  public void setXsl(InputStream xsl)
  {
    mXsl = xsl;
  }

  /** The result, in memory. */
  public InputStream generateFO() throws XDOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      transform(mXml, mXsl, out);
    }
    catch (Exception e)
    {
      // Every failure, checked or unchecked, leaves as XDOException with the cause kept.
      throw new XDOException(e);
    }
    return new ByteArrayInputStream(out.toByteArray());
  }

  public static InputStream toInputStream(XMLDocument doc) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Serialises the DOM to bytes so it can be passed to a method taking an InputStream, such as
    // setXml.
    doc.print(out);
    return new ByteArrayInputStream(out.toByteArray());
  }

  /** The result as a ByteArrayInputStream (its available() is the whole length). */
  public static InputStream createFO(InputStream xml, InputStream xsl) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      transform(xml, xsl, out);
    }
    catch (IOException e)
    {
      // Rethrown as is so it is not wrapped twice; the next clause wraps everything else, so only
      // IOException is declared.
      throw e;
    }
    catch (Exception e)
    {
      throw new IOException(e);
    }
    return new ByteArrayInputStream(out.toByteArray());
  }

  public static void createFO(InputStream xml, InputStream xsl, OutputStream out)
  {
    try
    {
      transform(xml, xsl, out);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private static void transform(InputStream xml, InputStream xsl, OutputStream out) throws Exception
  {
    // Runs before every transformation, whichever entry point is used.
    XSLTFunctions.reset();
    net.sf.saxon.TransformerFactoryImpl tf = new net.sf.saxon.TransformerFactoryImpl();
    // Silences Saxon's warning when the stylesheet's version differs from the processor's.
    tf.setAttribute("http://saxon.sf.net/feature/version-warning", Boolean.FALSE);
    tf.newTransformer(new StreamSource(xsl)).transform(new StreamSource(xml), new StreamResult(out));
  }
}
