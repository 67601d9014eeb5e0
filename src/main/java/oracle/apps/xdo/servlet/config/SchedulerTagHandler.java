/*
 * Consumes a scheduler element and all its descendants without storing anything: character data is
 * dropped, each start tag is only pushed onto the inherited name stacks, and startChild keeps this
 * handler for every child.
 */
package oracle.apps.xdo.servlet.config;

import oracle.apps.xdo.servlet.ServerConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handle a <scheduler> tag and any of its children tags.
 *
 */
class SchedulerTagHandler extends ConfigHandler {
  public SchedulerTagHandler() {
    super();
  }

  @Override
  public void characters(char[] ch, int start, int length,
                         ServerConfig context) throws SAXException {
    // This is not used.
  }

  @Override
  public void startElement(String uri, String localName,
                           String qName, Attributes attributes,
                           ServerConfig context) throws SAXException {
    m_localNameStack.push(localName);
    m_namespaceURIStack.push(uri);
    m_qNameStack.push(qName);
  }

  @Override
  public ConfigHandler startChild(String uri, String localName, String qName,
                                  Attributes attributes,
                                  ServerConfig context) throws SAXException {
    // Returning this rather than a new handler keeps nested tags of any name inside this handler.
    return this;
  }
}
