/*
 * Routes SAX events through a stack of SecurityParser objects. On each opening tag the current
 * parser picks the parser for that element, either itself or a child. On each closing tag control
 * returns to the previously current parser, whose endChild is then called.
 */
package oracle.apps.xdo.servlet.security;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Dispatches SAX events to a stack of nested security parsers.
 */
public class SecurityRootHandler extends DefaultHandler {
  private Stack m_parserStack = new Stack();
  private SecurityParser m_currentParser = new SecurityParser();
  private SecurityContext m_context;

  public SecurityRootHandler(SecurityContext ctx) {
    // This extra push sits below the one push made per element, so on balanced events the pop in
    // endElement always has a parser to return to.
    m_parserStack.push(m_currentParser);
    m_context = ctx;
  }

  public void characters(char[] ch, int start, int length)
         throws SAXException {
    m_currentParser.characters(ch, start, length, m_context);
  }

  public void startElement(String namespaceURI, String localName, String qName,
                           Attributes atts)
         throws SAXException {
    SecurityParser next = m_currentParser.startChild(namespaceURI, localName, qName,
                                                     atts, m_context);
    m_parserStack.push(m_currentParser);
    m_currentParser = next;
    m_currentParser.startElement(namespaceURI, localName, qName, atts, m_context);
  }

  public void endElement(String namespaceURI, String localName, String qName)
         throws SAXException {
    m_currentParser.endElement(namespaceURI, localName, qName, m_context);
    SecurityParser prev = (SecurityParser)m_parserStack.pop();
    m_currentParser = prev;
    if (m_currentParser != null) {
      m_currentParser.endChild(namespaceURI, localName, qName, m_context);
    }
  }

}
