package oracle.apps.xdo.template.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF read into memory (PDFBox), handed to the editors of this package.
 */
public class PDFParser
{
  private PDDocument mDocument;

  public PDFParser(InputStream pdf) throws IOException
  {
    mDocument = PDDocument.load(pdf);
  }

  public PDDocument getDocument()
  {
    return mDocument;
  }
}
