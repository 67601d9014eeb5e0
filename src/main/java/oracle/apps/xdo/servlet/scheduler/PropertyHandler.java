/*
 * Loads name/value pairs from an XML stream into one process-wide Properties table that static
 * getters read. init builds a fresh handler and stores it in the static field before parsing, then
 * the SAX parser calls startElement, characters and endElement, which collect each property's text
 * into the table. Load errors are logged, not thrown.
 */
package oracle.apps.xdo.servlet.scheduler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.apps.xdo.common.log.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PropertyHandler extends DefaultHandler implements Constants {
  private PropertyHandler() {
    super();
    mProps = new Properties();
  }

  /**
   * Set by init before parsing, so after a failed parse isInitialized is true and the table holds
   * whatever pairs came before the error.
   */
  private static PropertyHandler sHandler = null;
  private Properties mProps = null;

  Properties getProps() {
    return this.mProps;
  }

  String getProp(String pName) {
    return this.mProps.getProperty(pName);
  }


  public static void main(String[] args) throws Exception {
    init(new FileInputStream("D:/reports/admin/delivery/properties.xml"));
  }

  public static String getProperty(String pName) {
    // null before init and for unknown names.
    return sHandler != null ? sHandler.getProp(pName) : null;
  }

  public static Properties getProperties() {
    // Requires a prior init call.
    return sHandler.getProps();
  }

  public static boolean isInitialized() {
    return sHandler != null;
  }
  
  public static void init(InputStream pIn) {
    sHandler = new PropertyHandler();
    SAXParserFactory factory = SAXParserFactory.newInstance();

    try {
      // do not resolve external entities; ignored if the parser lacks these features
      try {
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception e) {
      }
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(pIn, sHandler);
      Logger.log("Properties have been loaded correctly from XML property file.", 
                 1);
      Logger.log(sHandler.getProps().toString(), 1);
      
    } catch (Throwable t) {
      Logger.log("Exception occurred while reading XML property file.", 
                 4);
      Logger.log(t, 4);

    }
  }

  private StringBuffer mCharbuf = null;
  private String mName = null;
  private String mValue = null;

  public void characters(char[] ch, int start, int length) throws SAXException {
    mCharbuf.append(ch, start, length);
  }

  public void startElement(String uri, String localName, String qName, 
                           Attributes attributes) throws SAXException {
    // Each start tag begins a new buffer, so a name or value holds only the text after its own
    // opening tag, untrimmed: "<name> a </name>" gives " a ".
    mCharbuf = new StringBuffer();
  }
  
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (qName.equals("name")) {
      mName = mCharbuf.toString();
    } else if (qName.equals("value")) {
      mValue = mCharbuf.toString();      
    } else if (qName.equals("property")) {
      // A pair is stored when its property element closes, for input shaped like
      // <property><name>k</name><value>v</value></property>; a repeated name overwrites the
      // earlier value.
      if (mName != null && mValue != null) {
        this.mProps.setProperty(mName, mValue);
      }
    }
  }

  public void endDocument() throws SAXException {
  }
}
