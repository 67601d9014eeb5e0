/*
 * Converts between a JavaScript file of `xdo.messages[...] = ...;` assignments and XLIFF
 * translation files, in either direction, from the command line. The -xliff path reads one JS file
 * into a Properties table with a regular expression, then writes each entry as a trans-unit whose
 * source and target both hold the base text. The -js path lists the XLIFF files in a directory and
 * parses each with SAX into key/target pairs. It fills keys a translation lacks from the
 * base-language JS file and writes one JS file per language. Read, parse and write errors are
 * printed and the run carries on, so a failure leaves empty or partial output instead of stopping.
 */
package oracle.apps.xdo.online;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import oracle.apps.xdo.servlet.util.XMLUtils;

public class TranslationUtil {
  
  /**
   * Language whose JS file supplies fallback values in -js mode and whose XLIFF files are skipped
   * there.
   */
  private static final String BASE_LANGUAGE = "en_US";

  public TranslationUtil() {
    super();
  }
  
  /**
   * Dispatches on the exact argument count as well as the flag, so an extra or missing argument
   * falls through to the usage text.
   */
  public static void main(String[] args) throws Exception {
    if (args.length == 3 && args[0].equals("-xliff")) {
      generateXliff(args[1], args[2]);
    }
    else if (args.length == 5 && args[0].equals("-js")) {
      generateMessageJSFiles(args[1], args[2], args[3], args[4], BASE_LANGUAGE);
    }
    else {
      System.out.println("Usage: TranslationUtil -xliff <source js message file> <target xliff file>");
      System.out.println("Usage: TranslationUtil -js <source xliff dir> <xliff file prefix> <target dir for js output> <js file prefix>");
    }
  }
  
  private static void generateXliff(String pMessageJSFile, String pTargetXliffFile) {

    System.out.println("Loading javascript message file : " + pMessageJSFile);
    Properties msgs = loadMessages(pMessageJSFile);

    System.out.println("Writing xliff file : " + pTargetXliffFile);
    writeXliff(pTargetXliffFile, msgs);

    System.out.println("Done!");
  }

  /**
   * Returns an empty table when the file cannot be opened. Lines that do not match the assignment
   * pattern are logged and skipped, and a key seen again replaces its earlier value.
   */
  private static Properties loadMessages(String pMessageJSFile) {
    Properties pr = new Properties();
    BufferedReader reader = null;
    String s;
    try {
      reader = new BufferedReader(new FileReader(pMessageJSFile), 8192);
    }
    catch(FileNotFoundException e) {
      return pr;
    }

    try {
      // Matches a line that starts with the assignment, with the key in group 1 and the value in
      // group 2. For example xdo.messages['OK'] = 'Ok'; yields OK and Ok. No escape sequences are
      // understood, so a key or value holding either quote character, or an empty value, does not
      // match and the line is ignored.
      Pattern p = Pattern.compile("^xdo\\.messages\\[['\"]([^'\"]+)['\"]\\]\\s*=\\s*['\"]([^'\"]+)['\"]\\s*;");
      Matcher m = null;
      while ( (s = reader.readLine()) != null ) {
        m = p.matcher(s);
        if (m.find()) {
          System.out.println("[key]=[" + m.group(1) + "], [value]=[" + m.group(2) + "]");
          if (pr.getProperty(m.group(1)) != null) {
            System.out.println("Overriding : [key]=[" + m.group(1) + "], [value]=[" + pr.getProperty(m.group(1)) + "]");
          }
          pr.setProperty(m.group(1), m.group(2));
        }
        else {
          System.out.println("## Ignoring line : " + s);
        }
      }
      // Closing and nulling here leaves the finally block to close the reader only when the loop
      // threw.
      reader.close();
      reader = null;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
          reader = null;
        }
        catch (Exception ex) {
          reader = null;
        }
      }
    }
    return pr;
  }
  
  /**
   * Both language attributes are written as en-US and the original attribute holds the target
   * file's own name. The target text starts as a copy of the source, for translators to overwrite.
   * Units follow the Properties hash order, not the order of the JS file.
   */
  private static void writeXliff(String pTargetXliffFile, Properties pMessages) {
    BufferedWriter writer = null;
    File f = new File(pTargetXliffFile);
    try {
      OutputStream os = new FileOutputStream(f);
      writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"), 8192);
      
      writer.write("<?xml version = '1.0' encoding = 'utf-8'?>\n");
      writer.write("<xliff version=\"1.0\">\n");
      writer.write("  <file source-language=\"en-US\" target-language=\"en-US\" ");
      writer.write("datatype=\"oraxliff\" original=\"");
      writer.write(f.getName());
      writer.write("\" ");
      writer.write("product-version=\"10.1.3.4.0\" product-name=\"BI Publisher\">\n");
      writer.write("    <body>\n");
      
      String key = null;
      String value = null;
      String lenstr = "";
      int len = 0;
      Enumeration e = pMessages.keys();
      while (e.hasMoreElements()) {
        key = (String)e.nextElement();
        value = pMessages.getProperty(key);
        // maxwidth allows three times the length for short texts and 1.3 times, truncated, from 16
        // characters on. A 10-character text gets 30, a 15-character text 45, a 16-character text
        // 20 and a 20-character text 26.
        len = value.length();
        // Calculate maxWidth
        if (len < 16)
          lenstr = (len * 3) + "";
        else
          lenstr = (int)(len * 1.3) + "";

        writer.write("      <trans-unit id=\"");
        writer.write(key);
        writer.write("\" maxwidth=\"");
        writer.write(lenstr);
        writer.write("\" size-unit=\"char\" translate=\"yes\">\n");
        writer.write("        <source>");
        writer.write(XMLUtils.escapeXML(value));
        writer.write("</source>\n");
        writer.write("        <target>");
        writer.write(XMLUtils.escapeXML(value));
        writer.write("</target>\n");
        writer.write("        <note></note>\n");
        writer.write("      </trans-unit>\n");
      }

      writer.write("    </body>\n");
      writer.write("  </file>\n");
      writer.write("</xliff>\n");
      
      writer.flush();
      writer.close();
      writer = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (writer != null) {
        try {
          writer.close();
          writer = null;
        }
        catch (Exception ex) {
          writer = null;
        }
      }
    }
  }

  /**
   * Returns silently if either path is not a directory. When prefix_en_US.js exists in the target
   * directory it is loaded as the fallback for every language; otherwise no fallback is applied.
   */
  private static void generateMessageJSFiles(String pXliffDir, String pXliffPrefix, String pMessageJSDir, String pMessageJSPrefix, String pBaseLanguageToExclude) {
    
    File dir = new File(pXliffDir);
    if (!dir.isDirectory())
      return;
    
    File tgtDir = new File(pMessageJSDir);
    if (!tgtDir.isDirectory())
      return;
    
    // Load Base JavaScript Message file
    File baseJSMessageFile = new File(tgtDir, pMessageJSPrefix + "_" + pBaseLanguageToExclude + ".js");
    Properties baseProps = null;
    if (baseJSMessageFile.exists()) {
      baseProps = loadMessages(baseJSMessageFile.getAbsolutePath());
    }
    
    // Accepts xliff files starting with the given prefix
    class XliffFilter implements FilenameFilter {
      String prefix = null;
      public XliffFilter(String pXliffPrefix) {
        prefix = pXliffPrefix;
      }
      public boolean accept(File f, String name) {
        // The name only has to end in "xlf", with no check for a dot before it.
        return name.startsWith(prefix) && name.endsWith("xlf");
      }
    }
    
    File[] files = dir.listFiles(new XliffFilter(pXliffPrefix));
    for (int i = 0; i < files.length; i++) {
      // A name that contains the base language anywhere is skipped. Otherwise the base XLIFF would
      // become prefix_en_US.js and overwrite the file just loaded as the fallback.
      if (pBaseLanguageToExclude != null && 
          files[i].getName().indexOf(pBaseLanguageToExclude) != -1) {
        System.out.println("Skipping : " + files[i].getAbsolutePath());
      }
      else {
        System.out.println("Processing : " + files[i].getAbsolutePath());
        generateMessageJSFile(files[i], pMessageJSDir, pMessageJSPrefix, baseProps);
      }
    }
  }
  
  /**
   * The language suffix runs from the first underscore, kept, to the last dot. For example
   * xdomsg_fr_FR.xlf gives _fr_FR and writes prefix_fr_FR.js. A name with no underscore makes
   * substring throw. An underscore inside the XLIFF prefix shifts the cut, so xdo_msg_fr.xlf gives
   * _msg_fr.
   */
  private static void generateMessageJSFile(File pXliffFile, String pMessageJSDir, String pMessageJSPrefix, Properties pBaseProps) {
    String xliffName = pXliffFile.getName();
    String lang = xliffName.substring(xliffName.indexOf('_'), xliffName.lastIndexOf('.'));
    
    Properties msgs = loadXliff(pXliffFile);
    
    // Copy message missing in the target language with base language
    if (pBaseProps != null) {
      String key = null;
      String val = null;
      Enumeration e = pBaseProps.keys();
      while (e.hasMoreElements()) {
        key = (String)e.nextElement();
        val = msgs.getProperty(key);
        if (val == null)
          msgs.setProperty(key, pBaseProps.getProperty(key));
      }
    }
    
    File js = new File(pMessageJSDir, pMessageJSPrefix + lang + ".js");
    System.out.println("Writing : " + js.getAbsolutePath());
    writeMessageJSFile(js, msgs);
  }

  /**
   * The preamble creates window.xdo and xdo.messages only when they are missing, so loading the
   * file adds to messages already defined instead of replacing them. Each value is single-quoted
   * after escapeJSString, and the key is written unchanged.
   */
  private static void writeMessageJSFile(File pTargetJSFile, Properties pMessages) {
    BufferedWriter writer = null;
    File f = pTargetJSFile;
    try {
      OutputStream os = new FileOutputStream(f);
      writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"), 8192);

      writer.write("if (window.xdo == null) xdo = {};\n");
      writer.write("if (xdo.messages == null)\n");
      writer.write("  xdo.messages = {};\n");

      String key = null;
      String value = null;
      Enumeration e = pMessages.keys();
      while (e.hasMoreElements()) {
        key = (String)e.nextElement();
        value = pMessages.getProperty(key);
        writer.write("xdo.messages['");
        writer.write(key);
        writer.write("'] = '");
        writer.write(escapeJSString(value));
        writer.write("';\n");
      }

      writer.flush();
      writer.close();
      writer = null;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (writer != null) {
        try {
          writer.close();
          writer = null;
        }
        catch (Exception ex) {
          writer = null;
        }
      }
    }
  }

  /**
   * The handler remembers the name of the most recently started element and collects text only
   * while that name is "target". Because the name is not reset at end tags, whitespace between
   * </target> and the next tag is also collected, which the trim then removes.
   */
  private static Properties loadXliff(File pXliffFile) {
    class XliffHandler extends DefaultHandler {
      Properties mProp = new Properties();
      String mCurrentKey = null;
      StringBuffer mCurrentValue = null;
      String mCurrentElem = null;
      
      public XliffHandler() {
        super();
      }
      
      public Properties getMessages() {
        return mProp;
      }
      
      /**
       * The parser may split a text at an entity reference, so the chunks are appended as they
       * come and the whole text is trimmed at the end of its unit.
       */
      public void characters(char[] ch, int start, int length) throws SAXException {
        if (mCurrentElem.equals("target")) {          
          mCurrentValue.append(ch, start, length);
        }
      }
      
      public void endElement(String uri, String localName, String qName) throws SAXException {       
        if (qName.equals("trans-unit")) {
          // A trans-unit without an id attribute is dropped. One without a target stores an empty
          // string, because its buffer is created at the start tag.
          if (mCurrentKey != null && mCurrentValue != null) {
            mProp.setProperty(mCurrentKey, mCurrentValue.toString().trim());
            System.out.println("[key]=[" + mCurrentKey + "], [value]=[" + mCurrentValue.toString() + "]");
            mCurrentKey = null;
            mCurrentValue = null;
          }
        }
      }
 
      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        mCurrentElem = qName;
        if (mCurrentElem.equals("trans-unit")) {
          mCurrentKey = attributes.getValue("id");
          mCurrentValue = new StringBuffer();
        }
      }
    }
    
    XliffHandler handler = new XliffHandler();
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Do not resolve external entities or DTDs
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // If the factory rejects a feature, the exception is swallowed and parsing goes ahead with
      // the factory's defaults.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (Exception e) {
      // feature not supported by this parser
    }
    // Any Throwable from parsing is printed and the messages gathered up to that point are
    // returned, so a malformed file yields a partial table.
    try {
      SAXParser saxParser = factory.newSAXParser();
      saxParser.parse(pXliffFile, handler);
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    return handler.getMessages();
  }
  
  /**
   * Null becomes an empty string. Only single and double quotes get a backslash, so It's becomes
   * It\'s, while backslashes and line breaks pass through unchanged.
   */
  public static String escapeJSString(String str) throws IOException {
      if (str == null)
          return "";

      StringBuffer sbuf = new StringBuffer();
      int     length = str.length();
      
      for (int i = 0; i < length; i++) {
          char ch = str.charAt(i);

                      switch (ch)
                      {
                          case '\'' :
                              sbuf.append("\\\'");
                              break;

                          case '"' :
                              sbuf.append("\\\"");
                              break;
                              
                          default :
                        	  // append char without escaping;
                              sbuf.append(ch);
                      }
      }
      return sbuf.toString();
  }
}
