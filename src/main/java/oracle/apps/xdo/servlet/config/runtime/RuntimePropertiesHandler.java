/*
 * Turns the SAX events of the runtime properties file into ConfigCategories held in the caller's
 * Vector. startElement builds the objects and endElement clears the current category or property.
 * As a result each property attaches to the category it sits in, each option attaches to the
 * property it sits in, and elements found outside their parent are dropped.
 */
package oracle.apps.xdo.servlet.config.runtime;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads WEB-INF/runtime-properties.xml into ConfigCategories:
 * <pre>
 * &lt;runtimeProperties&gt;
 *   &lt;category key="NLS_KEY" text="Heading"&gt;
 *     &lt;property name="xdo.cfg name" text="Label" type="text|secret|truefalse|choice" default="..."&gt;
 *       &lt;option key="NLS_KEY" text="Label" value="..."/&gt;
 *     &lt;/property&gt;
 *   &lt;/category&gt;
 * &lt;/runtimeProperties&gt;
 * </pre>
 */
public class RuntimePropertiesHandler extends DefaultHandler
{
  private Vector m_categories;
  private ConfigCategory m_category;
  private ConfigProperty m_property;

  /**
   * @param categories filled with the ConfigCategories during the parse
   */
  public RuntimePropertiesHandler(Vector categories)
  {
    m_categories = categories;
  }

  public void startElement(String uri, String localName, String qName,
                           Attributes atts) throws SAXException
  {
    // When the parser is not namespace-aware, localName may be empty, so the qualified name is
    // used instead; endElement does the same so both sides match.
    String name = (localName == null || localName.length() == 0) ? qName : localName;

    if ("category".equals(name))
    {
      m_category = new ConfigCategory(atts.getValue("key"), atts.getValue("text"));
      m_categories.addElement(m_category);
    }
    else if ("property".equals(name) && m_category != null)
    {
      // A property with no type attribute becomes a plain "text" property.
      String type = atts.getValue("type");
      m_property = new ConfigProperty(atts.getValue("name"), atts.getValue("text"),
                                      type == null ? "text" : type,
                                      atts.getValue("default"));
      m_category.addProperty(m_property);
    }
    else if ("option".equals(name) && m_property != null)
    {
      m_property.addOption(new PropertyOption(atts.getValue("key"), atts.getValue("text"),
                                              atts.getValue("value")));
    }
  }

  public void endElement(String uri, String localName, String qName)
  {
    String name = (localName == null || localName.length() == 0) ? qName : localName;

    // Clearing here means an option after a closing property tag, or a property after a closing
    // category tag, is ignored rather than attached to the previous one.
    if ("category".equals(name))
      m_category = null;
    else if ("property".equals(name))
      m_property = null;
  }
}
