/*
 * Entry point for SAX parsing of data source configuration. It starts with a DataSourceHandler
 * bound to the given DataSourceConfig and routes every event to whichever DataSourceHandler is
 * current.
 */
package oracle.apps.xdo.servlet.config;

import java.util.Stack;

import oracle.apps.xdo.servlet.resources.DataSourceConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is the entry point for SAX
 */
public class DataConnHandler extends DefaultHandler
{
  private Stack               m_handlerStack = new Stack();
  private DataSourceHandler   m_currentHandler;

  public DataConnHandler(DataSourceConfig dsConfig)
  {
    m_currentHandler = new DataSourceHandler(dsConfig);
    // Pushed here so that the pop after the outermost end tag returns this handler instead of
    // emptying the stack.
    m_handlerStack.push(m_currentHandler);
  }

  public void characters(char[] ch, int start, int length) throws SAXException
  {
      m_currentHandler.characters(ch, start, length);
  }

  public void startElement(String ns,
                           String localName,
                           String qName,
                           Attributes attributes)
    throws SAXException
  {
    DataSourceHandler    newHandler;
    // The current handler chooses who handles the new element; ACLHandler returns itself, so it
    // keeps its whole subtree.
    newHandler = m_currentHandler.startChild(ns, localName, qName, attributes);
    m_handlerStack.push(m_currentHandler);
    m_currentHandler = newHandler;
    m_currentHandler.startElement(ns, localName, qName, attributes);
  }

  public void endElement(String ns, String localName, String qName)
    throws SAXException
  {
    m_currentHandler.endElement(ns, localName, qName);
    // endChild tells the restored parent handler that a child element, possibly handled by another
    // handler, has closed.
    DataSourceHandler prevHandler = (DataSourceHandler) m_handlerStack.pop();
    m_currentHandler = prevHandler;
    if (m_currentHandler != null)
      m_currentHandler.endChild(ns, localName, qName);
  }
}
