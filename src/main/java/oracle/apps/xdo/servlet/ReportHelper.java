package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import oracle.apps.xdo.servlet.definition.ReportRootHandler;

/**
 * Loads a report definition (.xdo) into a report.
 */
public class ReportHelper {

  /**
   * Parses the definition read from in (closed afterwards) into r. Parse errors are thrown as
   * CreateException carrying the parser's message.
   */
  public static void configureReport(Report r, InputStream in) throws CreateException {
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(true);
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      spf.newSAXParser().parse(in, new ReportRootHandler(r));
    } catch (Exception e) {
      CreateException ce = new CreateException(e.getMessage());
      ce.initCause(e);
      throw ce;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }
}
