/*
 * Converts a delivery-server config file into a session configuration file. The old XML is
 * SAX-parsed, and the text of the url, driver, username and password elements found under a
 * connection element is collected and written into a fixed template. The tool is itself the
 * ContentHandler: its current and parent fields track open element names, and characters fills the
 * four value fields. migrate562To10132 checks that all four values were found before it opens the
 * output, so a missing value creates no new file.
 */
package oracle.apps.xdo.servlet.config.delivery;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.apps.xdo.servlet.util.XMLUtils;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class MigrationTool implements ContentHandler {
   /**
    * Template for the output; each %%...%% token is replaced by one value from the old file, and
    * the result is written as UTF-8 to match its XML declaration.
    */
   static final String SESSION_XML = "<?xml version = '1.0' encoding = 'UTF-8'?>\n" +
"<!DOCTYPE toplink-configuration PUBLIC \"-//Oracle Corp.//DTD TopLink Sessions 9.0.4//EN\" \"sessions_9_0_4.dtd\">\n" +
"<toplink-configuration>\n" +
"   <session>\n" +
"      <name>xmlp</name>\n" +
"      <project-xml>./META-INF/toplink_mappings.xml</project-xml>\n" +
"      <session-type>\n" +
"         <server-session/>\n" +
"      </session-type>\n" +
"      <login>\n" +
"         <driver-class>%%DRIVER_CLASS%%</driver-class>\n" +
"         <connection-url>%%CONNECTION_URL%%</connection-url>\n" +
"         <platform-class>oracle.toplink.platform.database.oracle.Oracle10Platform</platform-class>\n" +
"         <user-name>%%USERNAME%%</user-name>\n" +
"         <password>%%PASSWORD%%</password>\n" +
"      </login>\n" +
"   </session>\n" +
"</toplink-configuration>\n";

   static final String VERSION_5_6_2 = "5.6.2";
   static final String VERSION_10_1_3_2 = "10.1.3.2";

   public static void main(String[] args) throws Exception
   {
      // Exactly four arguments are needed: the from version, the to version, the old file path and
      // the new file path.
      if (args == null || args.length != 4)
      {
         System.out.println("usage: java oracle.apps.xdo.servlet.config.delivery.MigrationTool <from version> <to version> <old config> <new config>");
         System.out.println("example) java oracle.apps.xdo.servlet.config.delivery.MigrationTool 5.6.2 10.1.3.2 /my/xmlp-server-config.xml /my/toplink_sessions.xml");
         return;
      }

      // Only this one version pair is handled; any other pair returns with no output and no
      // message.
      if (args[0].equals(VERSION_5_6_2) && args[1].equals(VERSION_10_1_3_2))
      {
         migrate562To10132(args[2], args[3]);
      }

   }

   public static void migrate562To10132(String oldConfigFile, String newConfigFile) throws Exception
   {
      InputStream oldConfigIn = null;
      OutputStream newConfigOut = null;

      try
      {
         oldConfigIn = new FileInputStream(oldConfigFile);

         MigrationTool migrator = new MigrationTool();
         oracle.xml.parser.v2.SAXParser parser = new oracle.xml.parser.v2.SAXParser();
         parser.setContentHandler(migrator);
         parser.parse(oldConfigIn);

         // The input is closed and set to null before the output is opened, so the finally block
         // does not close it a second time.
         oldConfigIn.close();
         oldConfigIn = null;

         // Each value stays null unless text was captured for its element, so these checks reject
         // a file that lacks any of the four.
         if (migrator.getDriver() == null)
            throw new Exception("Invalid config file. Driver name not found.");
         if (migrator.getUrl() == null)
            throw new Exception("Invalid config file. Connection URL not found.");
         if (migrator.getUsername() == null)
            throw new Exception("Invalid config file. Username not found.");
         if (migrator.getPassword() == null)
            throw new Exception("Invalid config file. Password not found.");

         // Each value goes through XMLUtils.escapeXML before it is substituted, because it becomes
         // element text in the generated XML.
         String newcfg = SESSION_XML.replace("%%DRIVER_CLASS%%", XMLUtils.escapeXML(migrator.getDriver()))
                                   .replace("%%CONNECTION_URL%%", XMLUtils.escapeXML(migrator.getUrl()))
                                   .replace("%%USERNAME%%", XMLUtils.escapeXML(migrator.getUsername()))
                                   .replace("%%PASSWORD%%", XMLUtils.escapeXML(migrator.getPassword()));

         newConfigOut = new FileOutputStream(newConfigFile);
         newConfigOut.write(newcfg.getBytes("UTF-8"));
         newConfigOut.flush();
         newConfigOut.close();
         newConfigOut = null;
      }
      catch (Exception e1)
      {
         // The exception is rethrown unchanged; the finally block still runs first.
         throw e1;
      } finally {

         // Runs on both success and failure. Streams closed above are already null here, and
         // errors from close are swallowed so they do not hide the first exception.
         if (oldConfigIn != null)
            try { oldConfigIn.close(); } catch (Exception e) {}
         if (newConfigOut != null)
            try { newConfigOut.close(); } catch (Exception e) {}

         oldConfigIn = null;
         newConfigOut = null;
      } 
   }

  String parent = null;
  String current = null;

  String url = null;
  String driver = null;
  String username = null;
  String password = null;

  public MigrationTool()
  {
  }

  /**
   * SAX may deliver an element's text in several chunks, so each chunk is appended instead of
   * assigned, with null treated as empty for the first one. Text is captured only for elements
   * whose parent is connection: for <config><connection><url>jdbc:x</url>, parent goes null, then
   * config, then connection, current becomes url, and url ends as "jdbc:x".
   */
  public void characters(char[] ch, 
                         int start, 
                         int length)
  {
    if (parent != null && parent.equals("connection"))
    {
      if (current.equals("url"))
        url = (url == null ? "" : url) + new String(ch, start, length);
      else if (current.equals("driver"))
        driver = (driver == null ? "" : driver) + new String(ch, start, length);
      else if (current.equals("username"))
        username = (username == null ? "" : username) + new String(ch, start, length);
      else if (current.equals("password"))
        password = (password == null ? "" : password) + new String(ch, start, length);
    } 
  }

  public void endDocument()
  {
  }

  /**
   * Sets current back to the enclosing element's name, so the whitespace after </url> is seen with
   * current "connection" and is added to no value; parent is not changed here.
   */
  public void endElement(String uri, 
                         String localName, 
                         String qName)
  {
    current = parent;
  }

  public void endPrefixMapping(String prefix)
  {
  }

  public void ignorableWhitespace(char[] ch, 
                                  int start, 
                                  int length)
  {
  }

  public void processingInstruction(String target, 
                                    String data)
  {
  }

  public void setDocumentLocator(org.xml.sax.Locator locator)
  {
  }

  public void skippedEntity(String name)
  {
  }

  public void startDocument()
  {
  }

  /**
   * The old current becomes parent before the new element becomes current; on the first element
   * current is null, so parent stays null.
   */
  public void startElement(String uri, 
                           String localName, 
                           String qName, 
                           Attributes atts)
  {

    if (current != null)
      parent = current;

    current = localName;
  }

  public void startPrefixMapping(String prefix, 
                                 String uri)
  {
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUrl()
  {
    return url;
  }

  public void setDriver(String driver)
  {
    this.driver = driver;
  }

  public String getDriver()
  {
    return driver;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public String getUsername()
  {
    return username;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public String getPassword()
  {
    return password;
  }
}
