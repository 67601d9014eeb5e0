/* Stand-in for outside code that can't be had: the web-service client library's target of a written SOAP envelope. */
package oracle.j2ee.ws.mdds;

import java.io.Writer;

public class WriterEnvelopeBuilder
{
  private final Writer mWriter;

  public WriterEnvelopeBuilder(Writer writer)
  {
    mWriter = writer;
  }

  public Writer getWriter()
  {
    return mWriter;
  }
}
