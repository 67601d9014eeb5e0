/*
 * Converts the PDF at inFile into PostScript at outFile by printing it, as a PDFBox Pageable, to a
 * stream print service that writes into the output file; requestProps is not read.
 */
package oracle.apps.xdo.delivery.filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;

import oracle.apps.xdo.delivery.DeliveryException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Turns a PDF into PostScript: PDFBox lays out the pages and the JDK's PostScript stream print
 * service writes them.
 */
public class PDF2PSFilterImpl implements DeliveryFilter
{
  public void filter(String inFile, String outFile, Map requestProps) throws DeliveryException
  {
    DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
    // Only factories that take a Pageable and produce application/postscript come back; the first
    // one is used.
    StreamPrintServiceFactory[] f =
      StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor, "application/postscript");
    if (f.length == 0)
      throw new DeliveryException("No PostScript print service in this Java runtime");
    PDDocument doc = null;
    OutputStream out = null;
    try
    {
      doc = PDDocument.load(new File(inFile));
      out = new FileOutputStream(outFile);
      StreamPrintService ps = f[0].getPrintService(out);
      DocPrintJob job = ps.createPrintJob();
      // No print-request attributes are given, so the job runs with the service defaults.
      job.print(new SimpleDoc(new PDFPageable(doc), flavor, null), null);
      ps.dispose();
    }
    catch (Exception e)
    {
      // Every failure, an unreadable PDF included, becomes a DeliveryException that keeps the
      // cause.
      throw new DeliveryException("PDF to PostScript failed", e);
    }
    finally
    {
      // Close errors are swallowed so they cannot hide an exception from the try block.
      try { if (out != null) out.close(); } catch (Exception e) { }
      try { if (doc != null) doc.close(); } catch (Exception e) { }
    }
  }
}
