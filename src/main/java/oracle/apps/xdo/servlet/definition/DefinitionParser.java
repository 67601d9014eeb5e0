package oracle.apps.xdo.servlet.definition;

import oracle.apps.xdo.servlet.Report;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A parser for one part of a report definition, driven by ReportRootHandler: the parent's
 * startChild chooses the parser of a child element (possibly itself), which then receives that
 * element's startElement, characters and endElement; the parent is told by endChild.
 */
public interface DefinitionParser {
  public void characters(char[] ch, int start, int length, Report r) throws SAXException;

  public void startElement(String uri, String localName, String qName, Attributes attrs, Report r)
    throws SAXException;

  public DefinitionParser startChild(String uri, String localName, String qName, Attributes attrs,
    Report r) throws SAXException;

  public void endElement(String uri, String localName, String qName, Report r) throws SAXException;

  public void endChild(String uri, String localName, String qName, Report r) throws SAXException;
}
