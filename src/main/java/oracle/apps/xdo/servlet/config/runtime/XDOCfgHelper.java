/*
 * Reads and writes the xdo.cfg configuration at server and report level. Reading layers three
 * sources (default-locale values, the server file, then the report's own file), with later keys
 * overriding earlier ones; the server layer is cached and reloaded only when its lastModified
 * value changes. The names in securedProperties are decrypted as files are read and encrypted
 * before writing. Each write method follows the same steps: open the report or server stream,
 * parse it or start a new document, edit the properties or fonts section, serialize it and write
 * it back, returning false after logging a failure. Font mappings appear both as flattened
 * "font..." or "font-substitute..." properties, whose values look like "type.target", and as font
 * elements in the XML.
 */
package oracle.apps.xdo.servlet.config.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.xdo.common.config.ConfigLocation;
import oracle.apps.xdo.common.config.ConfigReader;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XDOCfgHelper {

  /**
   * Namespace given to every element this class creates: the config root, properties, property,
   * fonts, font, font-substitute, truetype and type1.
   */
  public static final String XDO_CFG_NS =
    "http://xmlns.oracle.com/oxp/config/";
  /**
   * Prefixes of the flattened font-mapping property names. getFontMappings picks one by type, and
   * writeProperties skips names with either prefix, so font mappings reach the file only through
   * writeFontMapping.
   */
  public static final String FOPDF_FONT_PREFIX = "font.";
  public static final String PDFFORM_FONT_PREFIX = "font-substitute.";

  /**
   * getServerProperties and getReportProperties set this property to "true" whenever a file they
   * read leaves it missing or empty; it is also the only entry cached when the server file is
   * absent.
   */
  public static final String DISABLE_EXTERNAL_REFERENCES =
    "xdk-secure-io-mode";

  /**
   * Parsed server xdo.cfg and the lastModified value it was read at. The fields are volatile so
   * the unlocked check in getServerProperties sees a fully built Properties; s_xdoConfigLock
   * serializes reloads.
   */
  private static volatile long s_xdoConfigLastModifiedTime;
  private static volatile Properties s_xdoConfig;
  private static Object s_xdoConfigLock = new Object();

  // hashtable of secured properties: <cleartext name, encrypted name>
  private static Properties securedProperties = new Properties();

  static {
    securedProperties.setProperty("pdf-open-password",
                                  "pdf-open-password-enc");
    securedProperties.setProperty("pdf-permissions-password",
                                  "pdf-permissions-password-enc");
  }

  public XDOCfgHelper() {
  }

  /**
   * A key set by both the server and the report resolves to the report value. The server
   * Properties is copied in with putAll, so the shared cache is not modified here.
   */
  public static Properties getProperties(String path) {
    Properties values = null;

    // 1. Get default locale xdo.cfg
    values = getDefLocProperties();

    // 2. Get server xdo.cfg based on the current locale
    values.putAll(getServerProperties());

    // 3. Get report xdo.cfg
    if (path != null && path.length() > 0) {
      values.putAll(getReportProperties(path));
    }

    return values;
  }

  public static Properties getDefLocProperties() {
    Properties values = new Properties();
    // Yields an empty Properties when no default location is configured or reading throws
    // IOException, so getProperties always has an object to merge into.
    String defLocation = ConfigLocation.getPath(0);
    if (defLocation != null) {
      try {
        values = ConfigReader.read(defLocation,
                                   Locale.getDefault().toString());
      } catch (IOException e) {
        Logger.log(e, 1);
      }
    }

    return values;
  }

  public static Properties getServerProperties() {
    InputStream servercfg = null;

    try {
      ConfigProvider configProvider = GlobalContext.getConfigProvider();
      Resource xdoCfg = configProvider.getResource("/Configuration/xdo.cfg");

      // With no server file, a one-entry Properties holding only the secure-io default is built
      // and cached on every call. The timestamp is reset to 0.
      if (xdoCfg == null) {
        Properties p = new Properties();
        p.setProperty(DISABLE_EXTERNAL_REFERENCES, "true");
        s_xdoConfig = p;
        s_xdoConfigLastModifiedTime = 0;
        Logger.log("/Configuration/xdo.cfg not found.", 1);
      } else {
        long lastModified = xdoCfg.lastModified();
        // Double-checked reload. The unlocked test skips the lock while the cache matches the
        // file's lastModified, and the same test is repeated under the lock, so callers that all
        // saw a stale cache parse the file only once.
        if (s_xdoConfigLastModifiedTime != lastModified ||
            s_xdoConfig == null) {
          synchronized(s_xdoConfigLock) {
            if (s_xdoConfig == null ||
                s_xdoConfigLastModifiedTime != lastModified) {
              // A fresh Properties is filled, decrypted and defaulted before it is assigned, so no
              // reader sees a partly built cache.
              Properties p = new Properties();
              servercfg = xdoCfg.getInputStream();
              p = ConfigReader.update(p, 
                                      servercfg, 
                                      Locale.getDefault().toString());
              decryptProperties(p);

              String fileRef = 
                p.getProperty(DISABLE_EXTERNAL_REFERENCES);
              if ((fileRef == null) || (fileRef.length() == 0)) {
                p.setProperty(DISABLE_EXTERNAL_REFERENCES, "true");
              }
              // The Properties is published before its timestamp. A reader that sees the new
              // timestamp therefore also sees the new Properties.
              s_xdoConfig = p;
              s_xdoConfigLastModifiedTime = lastModified;
            }
          }
        }
      }
    } finally {
      if (servercfg != null) {
        try {
          servercfg.close();
        } catch (Exception ignored) {
          Logger.log(ignored, 4);
        }
      }
    }

    // Every caller gets the same cached object, so a change made through it would show in every
    // later result.
    return s_xdoConfig;
  }

  /**
   * The report file is read on every call, with no caching. An empty path or a report with no
   * xdo.cfg gives an empty Properties without the secure-io default.
   */
  public static Properties getReportProperties(String path) {
    Properties values = new Properties();
    InputStream reportcfg = null;

    try {
      if (path != null && path.length() > 0) {
        reportcfg = getReportConfigInputStream(path);
        if (reportcfg != null) {
          values = ConfigReader.update(values, 
                                       reportcfg, 
                                       Locale.getDefault().toString());
          decryptProperties(values);

          String fileRef = 
            values.getProperty(DISABLE_EXTERNAL_REFERENCES);
          if ((fileRef == null) || (fileRef.length() == 0)) {
            values.setProperty(DISABLE_EXTERNAL_REFERENCES, "true");
          }
        }
      }
    } finally {
      if (reportcfg != null) {
        try {
          reportcfg.close();
        } catch (Exception ignored) {
          Logger.log(ignored, 4);
        }
      }
    }

    return values;
  }
  
  /**
   * Returns xdo.cfg properties required for engine configuration.
   * 
   * Font path is altered to be complete path not just file name.
   * 
   * @param path report relative path
   * @return Properties 
   */
  public static Properties getRuntimeConfig(String path) {
    // Works on the merged result of getProperties, not on the shared server cache, so rewriting
    // font values here leaves that cache unchanged.
    Properties values = getProperties(path);
    String fontDir = ConfigLocation.getXDOFontDir();
    String propName;
    
    if (values != null) {
      Enumeration e = values.propertyNames();
      
      while (e.hasMoreElements()) {
        propName = (String)e.nextElement();
        String target = values.getProperty(propName);
        
        // Only for font
        if (propName.startsWith("font")) {
          int idx = target.indexOf('.');          // type1.Helvetica
          String targetType = target.substring(0, idx);
          String targetFont = target.substring(idx+1);
          
          // Only truetype targets become full paths. The "(n)" collection index is cut off, the
          // font directory is prepended and the index is put back, so "truetype.a.ttc(0)" becomes
          // "truetype." + fontDir + "a.ttc(0)". type1 values stay as written.
          if ("truetype".equals(targetType)) {
            // set ttcno string
            int pidx = targetFont.lastIndexOf('(');
            String ttcnoString = "";
            // Requiring pidx > 0 means a name that starts with '(' is not read as carrying a
            // collection index.
            if (pidx > 0) {
              ttcnoString = targetFont.substring(pidx);  // "(0)";
              targetFont = targetFont.substring(0, pidx);
            }
            
            String actualPath = fontDir + targetFont;
            if (actualPath != null && actualPath.length() > 0) {
              values.setProperty(propName, targetType + "." + actualPath +
                                 ttcnoString);
            } else {
              values.remove(propName);
            }
          }               
        }
      }      
    } else {
      values = new Properties();
    }
    
    return values;
  } // getRuntimeConfig

  /**
   * Returns an array of font mappings for a type.
   * @param path report relative path, or null/empty for the server config
   * @param fontType font mapping type to be retrieved ("FOPDF" or a
   *        font-substitute type)
   * @return font mappings with the type
   */
  public static FontMapping[] getFontMappings(String path, String fontType) {
    Vector results = new Vector();
    Properties values = getProperties(path);

    boolean isReport = (path != null && path.length() > 0);
    Properties reportValues = null;
    
    // The report's own values are read separately so that each merged value can be compared with
    // what the report itself sets.
    if (isReport) 
      reportValues = XDOCfgHelper.getReportProperties(path);

    String propName;
    // Any fontType other than "FOPDF" selects the font-substitute names.
    String prefix = "FOPDF".equals(fontType) ? FOPDF_FONT_PREFIX : PDFFORM_FONT_PREFIX;
    
    if (values != null) {
      Enumeration e = values.propertyNames();
      
      while (e.hasMoreElements()) {
        propName = (String)e.nextElement();

        /* 
           Font is inherited by checking if parameter (path) 
           was passed to the methods and then checking each 
           server font from the report font.
        */
        String target = values.getProperty(propName);
        
        boolean inherited = false;
        
        // inherited is true when the merged value differs from the report's entry. Because report
        // keys override the merged ones, this happens exactly when the report does not define the
        // name. With an empty path it stays false.
        if (isReport) {
          String parentEntry =  (String) reportValues.get(propName);
          
          if (!target.equals(parentEntry))  {
            inherited = true;
          }
        }
        
        if (propName.startsWith(prefix)) {
          // Names are split on dots. "font.Helvetica.italic.bold" gives the tokens font,
          // Helvetica, italic and bold, read as base font, style and weight; "font-substitute.X"
          // gives base font X only. FOPDF names need at least four tokens for elementAt(3).
          StringTokenizer st = new StringTokenizer(propName, ".");
          Vector source = new Vector();
          FontMapping mapping = null;
          
          while (st.hasMoreTokens()) {
            source.addElement(st.nextToken());
          }

          // tokens: prefix.baseFont[.style.weight]
          if ("FOPDF".equals(fontType)) {
            mapping =
              new FontMapping(fontType,
                              (String)source.elementAt(1),
                              (String)source.elementAt(2),
                              (String)source.elementAt(3),
                              inherited);
          } else {
            mapping =
              new FontMapping(fontType,
                              (String)source.elementAt(1),
                              inherited);
          }
          
          // The same first-dot split as in getRuntimeConfig: "type1.Helvetica" gives type "type1"
          // and target "Helvetica".
          int idx = target.indexOf('.');          // type1.Helvetica
          String targetType = target.substring(0, idx);
          String targetFont = target.substring(idx+1);

          mapping.setTargetFontType(targetType);

          // For "truetype.a.ttc(2)" the target font becomes "a.ttc" and ttcno is parsed as 2, from
          // between the last '(' and the last ')'. Without an index, setTtcno is not called.
          if ("truetype".equals(targetType)) {
            int pidx = targetFont.lastIndexOf('(');
            
            if (pidx > 0) {
              mapping.setTargetFont(targetFont.substring(0, pidx));
              int ttcno =
                Integer.parseInt(targetFont.substring(pidx+1, 
                                                      targetFont.lastIndexOf(')')));
              mapping.setTtcno(ttcno);
            } else {
              mapping.setTargetFont(targetFont);
            }
          } else {
              mapping.setTargetFont(targetFont);
          }
           
          results.addElement(mapping);          
        }
      }
    }

    // The order follows the Properties enumeration, which is not sorted.
    return (FontMapping[])results.toArray(new FontMapping[0]);
  } // getFontMappings


  /**
   * Returns a font mapping for the given base font.
   * @param fontType font mapping type to be retrieved ("FOPDF" or a
   *        font-substitute type)
   * @param baseFont base font name to be used to get the mapping
   * @return font mapping with the given base font
   */
  public static FontMapping getFontMapping(String path, String fontType,
                                           String baseFont, String style,
                                           String weight) {
    // Returns the first mapping whose base font matches (and, for FOPDF, whose style and weight
    // also match), or null. Each call rebuilds the whole list, which reads every config layer
    // again.
    FontMapping result = null;
    FontMapping[] mappings = getFontMappings(path, fontType);

    if (mappings != null) {
      for (int i = 0; i < mappings.length; i++) {
        if ("FOPDF".equals(fontType)) {
          if (mappings[i].getBaseFont().equals(baseFont) &&
              mappings[i].getStyle().equals(style) &&
              mappings[i].getWeight().equals(weight)) {
            result = mappings[i];
            break;
          }
        } else {
          if (mappings[i].getBaseFont().equals(baseFont)) {
            result = mappings[i];
            break;
          }
        }
      }
    }

    return result;
  } // getFontMapping


  /**
   * Writes the given properties to the section in XDO config file.
   * @param values properties to be written
   */  
  public static boolean writeProperties(String path, Properties values) {
    boolean status = false;

    try {
      InputStream in = null;
      XMLDocument doc = null;

      // A null stream, meaning no file or a resource that was not found, makes getConfigDocument
      // start a new config document, so this call can create the file.
      try {
        in = getConfigInputStream(path);
        doc = getConfigDocument(in);
      } finally {
        // close input stream
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
            Logger.log(e, 4);
            /* ignore this */
          }
        }        
      }

      XMLElement
        docElement = (XMLElement)doc.getDocumentElement();
      // .properties section element
      XMLElement properties = null;

      // Only the first "properties" element anywhere in the document is used. If there is none,
      // one is added in the config namespace.
      NodeList propertiesNL =
        docElement.getElementsByTagName("properties");
      if (propertiesNL == null || propertiesNL.getLength() == 0) {
        // create "properties" node
        properties =
          (XMLElement)doc.createElementNS(XDO_CFG_NS, "properties");
        docElement.appendChild(properties);
      } else {
        properties = (XMLElement)propertiesNL.item(0);
      }

      // encrypt properties
      encryptProperties(values);

      // encryptProperties has already changed the caller's Properties. With pdf-open-password "x",
      // pdf-open-password-enc now holds the encrypted text and pdf-open-password is "", so below
      // the cleartext element is removed and the encrypted one is written. Every name matched in
      // this loop is also removed from the caller's object.
      NodeList propertyNL =
        properties.getElementsByTagName("property");

      // replace existing property; walk backwards since removal shrinks the live list
      for (int i = propertyNL.getLength() - 1; i >= 0; i--) {
        XMLElement currentProp = (XMLElement)propertyNL.item(i);
        String currentName = currentProp.getAttribute("name");

        String value = values.getProperty(currentName);

        // A non-empty value replaces the element's text and an empty one deletes the element.
        // Either way the name leaves values so it is not added a second time below.
        if (value != null) {  // value exist in props, re-set
          if (value.length() > 0) {         // set value
            Node valueTextNode = currentProp.getFirstChild();
            if (valueTextNode == null) {
              currentProp.appendChild(doc.createTextNode(value));
            } else {
              valueTextNode.setNodeValue(value);
            }
          } else {                          // remove value if no value
            properties.removeChild(currentProp);
          }
          values.remove(currentName);
        }
      }

      // add remaining properties
      if (values.size() > 0) {
        Element propElement;
        Enumeration e = values.propertyNames();

        while (e.hasMoreElements()) {
          String propName = (String)e.nextElement();
          String propValue = values.getProperty(propName);
      
          // Elements are added only for non-empty values and non-font names. An empty value for a
          // name the file lacks is simply dropped.
          if (propValue.length() > 0 && !propName.startsWith(FOPDF_FONT_PREFIX) &&
              !propName.startsWith(PDFFORM_FONT_PREFIX)) { 
            propElement =
              doc.createElementNS(XDO_CFG_NS, "property");
            propElement.setAttribute("name", propName);
            propElement.appendChild(doc.createTextNode(propValue));
      
            // append new property node to "properties"
            properties.appendChild(propElement);
          }
        }
      }

      // The document is written only after every earlier step succeeds. A
      // ResourceNotFoundException, IOException or parse failure is logged and gives false.
      status = writeConfigDocument(doc, path);
    } catch (ResourceNotFoundException e) {
      Logger.log(e, 4);
    } catch (IOException e) {
      Logger.log(e, 4);
    } catch (XMLParseException e) {
      Logger.log(e, 4);
    } catch (SAXException e) {
      Logger.log(e, 4);
    }

    return status;
  } // writeProperties


  /**
   * In mode "CREATE" a new element is added, and AdminException is thrown if one already matches.
   * In any other mode the first match is edited in place; with no match nothing changes, yet the
   * document is still written back.
   */
  public static boolean writeFontMapping(String path, FontMapping mapping, String mode) throws AdminException {
    boolean status = false;

    try {
      InputStream in = null;
      XMLDocument doc = null;

      try {
        in = getConfigInputStream(path);
        doc = getConfigDocument(in);
      } finally {
        // close input stream
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
            Logger.log(e, 4);
            /* ignore this */
          }
        }        
      }

      XMLElement
        docElement = (XMLElement)doc.getDocumentElement();
      XMLElement
        fonts = null;

      // The first fonts element anywhere is used, or a new one is appended to the root; new font
      // elements go into it.
      NodeList fontsNL =
        docElement.getElementsByTagName("fonts");
      if (fontsNL == null || fontsNL.getLength() == 0) {
        // create "fonts" node
        fonts = (XMLElement)doc.createElementNS(XDO_CFG_NS, "fonts");
        docElement.appendChild(fonts);
      } else {
        fonts = (XMLElement)fontsNL.item(0);
      }

      String type = mapping.getType();
      NodeList fontNL = null;

      // Font elements are searched across the whole document, not only inside the chosen fonts
      // element. FOPDF ones are keyed by family, style and weight, and font-substitute ones by
      // name.
      if ("FOPDF".equals(type)) {
        fontNL = docElement.getElementsByTagName("font");
      } else {
        fontNL = docElement.getElementsByTagName("font-substitute");
      }

      Element baseFont = null;

      for (int i = 0; i < fontNL.getLength(); i++) {
        XMLElement currentFont = (XMLElement)fontNL.item(i);
        String familyAttName = "FOPDF".equals(type) ? "family" : "name";
        String family = currentFont.getAttribute(familyAttName);
        
        boolean match = false;
        
        if ("FOPDF".equals(type)) {
          // A FOPDF mapping with a null style or weight never matches an existing element.
          if (family.equals(mapping.getBaseFont()) &&
              mapping.getStyle() != null && mapping.getStyle().equals(currentFont.getAttribute("style")) &&
              mapping.getWeight() != null && mapping.getWeight().equals(currentFont.getAttribute("weight"))) {
            match = true;
          }
        } else {
          if (family.equals(mapping.getBaseFont())) {
            match = true;
          }
        }

        if (match) {
          if ("CREATE".equals(mode)) {
            throw new AdminException("DUPLICATE_FONT_MAPPING_EXCEPTION",
                                                 "A mapping for this base font already exists.",
                                     0);
          }
          baseFont = currentFont;
          break;
        }
      }

      if ("CREATE".equals(mode)) {
        if ("FOPDF".equals(type)) {
          baseFont = doc.createElementNS(XDO_CFG_NS, "font");
          baseFont.setAttribute("family", mapping.getBaseFont());
          baseFont.setAttribute("style", mapping.getStyle());
          baseFont.setAttribute("weight", mapping.getWeight());
        } else {
          baseFont = doc.createElementNS(XDO_CFG_NS, "font-substitute");
          baseFont.setAttribute("name", mapping.getBaseFont());
        }
        fonts.appendChild(baseFont);
      }

      // All children of the base font are replaced by one target element: truetype with a path
      // attribute, plus ttcno when it is above -1, and type1 with a name attribute for any other
      // type. A truetype mapping with target "a.ttc" and ttcno 0 gives a truetype element with
      // path "a.ttc" and ttcno "0".
      if (baseFont != null) {
        NodeList existingMapping = baseFont.getChildNodes();

        if (existingMapping != null && existingMapping.getLength() > 0) {
          // remove all child nodes of the <font> element, last first since the list is live
          for (int i = existingMapping.getLength() - 1; i >= 0; i--) {
            baseFont.removeChild(existingMapping.item(i));
          }
        }

        Element targetFont = null;

        if ("truetype".equals(mapping.getTargetFontType())) {
          targetFont = doc.createElementNS(XDO_CFG_NS, "truetype");
          targetFont.setAttribute("path", mapping.getTargetFont());
          if (mapping.getTtcno() > -1) {
            targetFont.setAttribute("ttcno", String.valueOf(mapping.getTtcno()));
          }
        } else {
          targetFont = doc.createElementNS(XDO_CFG_NS, "type1");
          targetFont.setAttribute("name", mapping.getTargetFont());
        }

        baseFont.appendChild(targetFont);
      
      }
      status = writeConfigDocument(doc, path);
    } catch (ResourceNotFoundException e) {
      Logger.log(e, 4);
    } catch (IOException e) {
      Logger.log(e, 4);
    } catch (SAXException e) {
      Logger.log(e, 4);
    }

    return status;
  } // writeFontMapping


  /**
   * Removes the first font or font-substitute element that matches by the same rules as
   * writeFontMapping. The document is written back even when nothing matched, and a missing fonts
   * element is created first, so the saved file can gain an empty one.
   */
  public static boolean deleteFontMapping(String path, String type,
                                          String baseFont,
                                          String style, String weight) {
    boolean status = false;

    try {
      InputStream in = null;
      XMLDocument doc = null;

      try {
        in = getConfigInputStream(path);
        doc = getConfigDocument(in);
      } finally {
        // close input stream
        if (in != null) {
          try {
            in.close();
          } catch (Exception e) {
            Logger.log(e, 4);
            /* ignore this */
          }
        }        
      }

      XMLElement
        docElement = (XMLElement)doc.getDocumentElement();
      XMLElement
        fonts = null;

      NodeList fontsNL =
        docElement.getElementsByTagName("fonts");
      if (fontsNL == null || fontsNL.getLength() == 0) {
        // create "fonts" node
        fonts = (XMLElement)doc.createElementNS(XDO_CFG_NS, "fonts");
        docElement.appendChild(fonts);
      } else {
        fonts = (XMLElement)fontsNL.item(0);
      }

      NodeList fontNL = null;

      if ("FOPDF".equals(type)) {
        fontNL = docElement.getElementsByTagName("font");
      } else {
        fontNL = docElement.getElementsByTagName("font-substitute");
      }

      for (int i = 0; i < fontNL.getLength(); i++) {
        XMLElement currentFont = (XMLElement)fontNL.item(i);
        String familyAttName = "FOPDF".equals(type) ? "family" : "name";
        String family = currentFont.getAttribute(familyAttName);

        boolean match = false;
        
        if ("FOPDF".equals(type)) {
          if (family.equals(baseFont) &&
              style != null && style.equals(currentFont.getAttribute("style")) &&
              weight != null && weight.equals(currentFont.getAttribute("weight"))) {
            match = true;
          }
        } else {
          if (family.equals(baseFont)) {
            match = true;
          }
        }

        if (match) {
          // The match is removed through its own parent, so an element outside the chosen fonts
          // element is removed too. The break stops the scan over the live list right after the
          // removal.
          currentFont.getParentNode().removeChild(currentFont);
          break;
        }
      }

      status = writeConfigDocument(doc, path);
    } catch (ResourceNotFoundException e) {
      Logger.log(e, 4);
    } catch (IOException e) {
      Logger.log(e, 4);
    } catch (SAXException e) {
      Logger.log(e, 4);
    }

    return status;
  } // deleteFontMapping


  /**
   * Lists files in the font directory whose names end in ttf, ttc, pfb or pfm. The check is
   * case-sensitive and needs no dot, and File.list returns null when the directory cannot be
   * listed.
   */
  public static String[] getAllFontFiles() {
    File f = new File(ConfigLocation.getXDOFontDir());

    return f.list(new FilenameFilter() {
        public boolean accept(File dir, String filename) {
          if ((filename.endsWith("ttf")) ||
              (filename.endsWith("ttc")) ||
              (filename.endsWith("pfb")) ||
              (filename.endsWith("pfm"))) {
            return true;
          }

          return false;
        }
      });
  } // getAllFontFiles

  // return input stream of report's xdo.cfg, or null if there is none
  private static InputStream getReportConfigInputStream(String path) {
    // A null stream means the report has no xdo.cfg; callers treat this the same as an empty file.
    InputStream result = null;
    ResourceProvider resProvider = GlobalContext.getResourceProvider();
    Resource xdocfgRes = resProvider.getReportConfigFile(path);
    if (xdocfgRes != null) {
      result = xdocfgRes.getInputStream();
    }
    
    return result;
  }

  // if path is not empty, return input stream of report's xdo.cfg
  // otherwise return config provider input stream
  private static InputStream getConfigInputStream(String path) {
    // A ResourceNotFoundException from either source is logged and leaves null, which the write
    // methods take to mean no file yet.
    InputStream in = null;

    try {
      if (null != path && 0 != path.length()) {
        in = getReportConfigInputStream(path);
      } else {
        in =
          GlobalContext.getConfigProvider().getConfigInputStream(
            "/Configuration/xdo.cfg");
      }
    } catch(ResourceNotFoundException e) {
      Logger.log(e, 4);
    }
  
    return in;
  }

  private static boolean writeConfigDocument(XMLDocument doc,
                                             String path) throws ResourceNotFoundException,
                                                                 IOException {
    // The whole document is serialized in memory first, so each provider receives one complete
    // stream.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    doc.print(out);
    out.flush();
    out.close();
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    boolean status;

    // The report file sits in the report's folder. For "reports/sales/r.xdo" the last '/' is at
    // 13, giving "reports/sales/xdo.cfg"; with no '/' the index is -1 and the result is plain
    // "xdo.cfg".
    if (null != path && 0 != path.length()) {
      //  write to xdo.cfg in the report's folder

      // get path upto last /
      int index = path.lastIndexOf("/");
      String xdocfgAbsPath = path.substring(0, index+1) + "xdo.cfg";
    
      status =
        GlobalContext.getResourceProvider().writeResource(xdocfgAbsPath, in);
    } else {
      //  write to the server xdo.cfg
      status =
        GlobalContext.getConfigProvider().writeResource("/Configuration/xdo.cfg", 
                                                        in);
    }

    in.close();

    return status;
  } // writeConfigDocument


  private static XMLDocument getConfigDocument(InputStream in) throws XMLParseException, 
                                                                      SAXException,
                                                                      IOException {
    XMLDocument doc;
  
    // With no stream, a new document is built with a namespaced config root at version "1.0.0", on
    // which callers then add sections.
    if (in == null) {
      doc = new XMLDocument();
      XMLElement
        docElement =
        (XMLElement)doc.createElementNS(XDO_CFG_NS, "config");
      docElement.setAttribute("version", "1.0.0");
      doc.appendChild(docElement);
    } else {
      DOMParser parser = new DOMParser();
      parser.parse(in);
      doc = parser.getDocument();
    }

    return doc;
  } // getConfigDocument


  // encrypt the secured properties
  // set the encrypted form in the encrypted prop, clear the orig
  private static void encryptProperties(Properties props) {
    // For each secured pair, a non-empty cleartext is stored under the encrypted name and then
    // cleared; if encryption throws or returns null, the cleartext is kept. A missing or empty
    // cleartext sets the encrypted name to "", which makes writeProperties delete any stored
    // encrypted element.
    Enumeration e = securedProperties.propertyNames();

    while (e.hasMoreElements()) {
      String cleartextProperty = (String)e.nextElement();
      String encryptedProperty =
      securedProperties.getProperty(cleartextProperty);
      String propValue = props.getProperty(cleartextProperty);

      if (propValue != null && propValue.length() > 0) {
        String encPropValue = null;

        try {
          encPropValue = SecurityHandler.getHandler().encrypt(propValue);
        } catch (Exception ex) {
          Logger.log(ex, 4);
        }

        if (encPropValue != null) {
          props.setProperty(encryptedProperty, encPropValue);
          props.setProperty(cleartextProperty, "");
        }
      } else {
        props.setProperty(encryptedProperty, "");
      }
    }
  }

  // decrypt the secured properties
  // set the decrypted value on the cleartext prop
  private static void decryptProperties(Properties props) {
    // When the encrypted name is present, its decrypted value is stored under the cleartext name,
    // replacing any cleartext read from the file. The encrypted entry stays, and if decryption
    // fails the error is logged and props is left unchanged.
    Enumeration e = securedProperties.propertyNames();

    while (e.hasMoreElements()) {
      String cleartextProperty = (String)e.nextElement();
      String encryptedProperty =
      securedProperties.getProperty(cleartextProperty);
      String encPropValue = props.getProperty(encryptedProperty);

      if (encPropValue != null) {
        String propValue = null;

        try {
          propValue = SecurityHandler.getHandler().decrypt(encPropValue);
        } catch (Exception ex) {
          Logger.log(ex, 4);
        }

        if (propValue != null) {
          props.setProperty(cleartextProperty, propValue);
        }
      }
    }
  } // decryptProperties

  /**
   * Returns a new Vector holding the cleartext names of the secured pairs, not their encrypted
   * counterparts.
   */
  public static Vector getSecuredPropertyNames() {
    Vector names = new Vector();
    Enumeration e = securedProperties.propertyNames();

    while (e.hasMoreElements()) {
      names.addElement((String)e.nextElement());
    }

    return names;
  } // getSecuredPropertyNames
}
