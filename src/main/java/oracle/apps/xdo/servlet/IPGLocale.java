/*
 * Holds a process-wide list of locale choices read from an XML configuration stream and hands out
 * per-request copies with localized display names. init parses the stream, collects each Locale
 * element's Name and JavaCode children, and replaces the shared static array only when parsing
 * succeeds. getAvailableLocales reads that array, so it returns an empty array until init has run.
 * toString yields the code, while getDisplayName yields the label, which may be translated.
 */
package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class IPGLocale
{
  /**
   * Shared by all requests. It stays null until init succeeds and is then replaced as a whole
   * rather than edited in place.
   */
  private static IPGLocale[] m_ipgLocales = null;
  
  private String m_displayName;
  private String m_code;
  /**
   * Prepended to the code to form the resource key, e.g. code "fr" looks up "LOCALE_fr".
   */
  private static final String s_prefix = "LOCALE_";
  
  public static IPGLocale[] getAvailableLocales(HttpServletRequest request)
  {
    if(m_ipgLocales == null)
      return new IPGLocale[0];
    
    // Builds new instances instead of returning the shared ones, so a translated label for one
    // request never changes the stored name.
    IPGLocale[] locales = new IPGLocale[m_ipgLocales.length];
    for(int i = 0; i < m_ipgLocales.length; i++)
    {
      String key = s_prefix + m_ipgLocales[i].m_code;
      String value = m_ipgLocales[i].m_displayName;
      // The configured Name is passed as the fallback used when no translation exists for the key.
      locales[i] = new IPGLocale(NLSUtils.getString(request, key, value), m_ipgLocales[i].m_code);
    }
        
    return locales;
  }
  
  private IPGLocale(String displayName, String code)
  {
    m_displayName = displayName;
    m_code = code;
  }
  
  protected static void init(InputStream localeConfig)
  {
    if(localeConfig == null)
      return;
    
    DOMParser parser = new DOMParser();
    
    try
    {
      // Any read or parse failure is logged below and leaves the previous array unchanged.
      parser.parse(localeConfig);
      XMLElement xmlDoc = (XMLElement)parser.getDocument().getDocumentElement();
      NodeList nl = xmlDoc.getChildrenByTagName("Locale");
      
      int len = nl.getLength();
      IPGLocale[] locales = new IPGLocale[len];
       
      for(int i = 0; i < len; i++)
      {
        Node n = nl.item(i);
        // Any slot skipped here stays null in the result array.
        if(n.getNodeType() != Node.ELEMENT_NODE)
          continue;
        
        NodeList list = n.getChildNodes();
        int length = list.getLength();
        String localeName = null;
        String localeCode = null;
        for(int j = 0; j < length; j++)
        {
          Node node = list.item(j);
          if(node.getNodeType() == Node.ELEMENT_NODE)
          {
            Element e = (Element)node;
            if("Name".equals(e.getTagName()))
              localeName = getStringValue(e);
            else if("JavaCode".equals(e.getTagName()))
              localeCode = getStringValue(e);
          }
        }
        
        // A Locale lacking Name or JavaCode still gets an entry, with null in the missing field.
        locales[i] = new IPGLocale(localeName, localeCode);
      }
      
      m_ipgLocales = locales;
    }
    catch (IOException e)
    {
      Logger.log(e, 4);
    }
    catch (XMLParseException e)
    {
      Logger.log(e, 4);
    }
    catch (SAXException e)
    {
      Logger.log(e, 4);
    }
    finally
    {
      // The stream is closed after both success and error, and a failure while closing is ignored.
      if(localeConfig != null)
      {
        try
        {
          localeConfig.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }
  
  /**
   * Returns the trimmed text of the first direct text child, or null when there is none; e.g.
   * "<Name> French </Name>" gives "French".
   */
  private static String getStringValue(Element e)
  {
    NodeList nl = e.getChildNodes();
    
    for(int i = 0; i < nl.getLength(); i++)
    {
      Node n = nl.item(i);
      if(n.getNodeType() == Node.TEXT_NODE)
      {
        String value = n.getNodeValue();
        return value != null ? value.trim(): value;
      }
    }
    
    return null;
  }
  
  public String getDisplayName()
  {
    return m_displayName;
  }
  
  public String toString()
  {
    return m_code;
  }
}
