/*
 * Routes each SAX event to the ConfigHandler currently in charge, switching handlers as elements
 * open and close and passing the same ServerConfig to every call.
 */
package oracle.apps.xdo.servlet.config;

import java.util.Stack;

import oracle.apps.xdo.servlet.ServerConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is the root handler of SAX parser of xmlpConfig.xml file. It only
 * passes events to correct handler.
 */
public class ConfigRootHandler extends DefaultHandler
{
  /**
   * Handlers that were current before each open element; the base handler is pushed once before
   * parsing starts.
   */
  private Stack              m_handlerStack          = new Stack();
  private ConfigHandler      m_currentHandler        = new ConfigHandler();
  private ServerConfig       m_servleContext;

  public ConfigRootHandler(ServerConfig ctx)
  {
    m_handlerStack.push(m_currentHandler);
    m_servleContext = ctx;
  }

  public void characters(char[] ch, int start, int length) throws SAXException
  {
      m_currentHandler.characters(ch, start, length, m_servleContext);
  }

  public void startElement(String ns,
                           String localName,
                           String qName,
                           Attributes attributes)
    throws SAXException
  {
    ConfigHandler    newHandler;
    newHandler = m_currentHandler.startChild(ns, localName, qName,
                                             attributes, m_servleContext);
    // The old handler is pushed even when startChild returned it again, so each end tag can pop
    // exactly one entry.
    m_handlerStack.push(m_currentHandler);
    m_currentHandler = newHandler;
    m_currentHandler.startElement(ns, localName, qName, attributes,
                                  m_servleContext);
  }

  public void endElement(String ns, String localName, String qName)
    throws SAXException
  {
    m_currentHandler.endElement(ns, localName, qName, m_servleContext);
    // When the root element closes, this pop returns the base handler, which then receives
    // endChild, and the entry pushed by the constructor stays on the stack.
    ConfigHandler prevHandler = (ConfigHandler) m_handlerStack.pop();
    m_currentHandler = prevHandler;
    if (m_currentHandler != null)
      m_currentHandler.endChild(ns, localName, qName, m_servleContext);
  }
}
