/*
 * Routes SAX callbacks for a principal definition document to a stack of PrincipalParser objects,
 * one per open element, and passes the shared SecurityContext into every call. On a start tag, the
 * current parser picks the parser for the child and is pushed, and the child becomes current. On
 * an end tag, the current parser finishes, the previous one is popped back and is told its child
 * ended.
 */
package oracle.apps.xdo.servlet.security;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PrincipalRootHandler extends DefaultHandler {
	
	private Stack m_parserStack = new Stack();
	private PrincipalParser m_currentParser = new PrincipalParser();
	private SecurityContext m_context;
	

	public PrincipalRootHandler(SecurityContext ctx) {
		// The seed entry stays beneath every pushed parser, so the stack never empties while one
		// document is parsed.
		m_parserStack.push(m_currentParser);
		m_context = ctx;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		m_currentParser.characters(ch, start, length, m_context);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		PrincipalParser next = m_currentParser.startChild(uri, localName, qName, attributes, m_context);
		m_parserStack.push(m_currentParser);
		m_currentParser = next;
		m_currentParser.startElement(uri, localName, qName, attributes, m_context);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		m_currentParser.endElement(uri, localName, qName, m_context);
		PrincipalParser prev = (PrincipalParser)m_parserStack.pop();
		m_currentParser = prev;
		if (m_currentParser != null) {
			m_currentParser.endChild(uri, localName, qName, m_context);
		}		
	}
}
