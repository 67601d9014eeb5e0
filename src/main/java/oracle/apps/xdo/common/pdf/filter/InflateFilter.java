package oracle.apps.xdo.common.pdf.filter;

/**
 * Flate decompression. Its only user reveals a resource the code hides from
 * a reader (service.pdf.PDFServiceTemplate); that resource is not decoded,
 * so this fails with a clear exception.
 */
public class InflateFilter
{
  public static byte[] inflate(byte[] data)
  {
    throw new UnsupportedOperationException(
      "InflateFilter.inflate is not available: the hidden service template script is not decoded in this build");
  }
}
