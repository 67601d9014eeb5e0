package oracle.apps.xdo.servlet.definition;

import java.util.Stack;

import oracle.apps.xdo.servlet.Report;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends the SAX <code>DefaultHandler</code> to adapt the SAX events to the parser delegation mechanism
 */
public class ReportRootHandler extends DefaultHandler {

	/**
	 * Holds the parser of each enclosing element; the constructor seeds it with the dispatcher so
	 * the pop for the root element leaves it there.
	 */
	private Stack m_parserStack;
	private DefinitionParser m_currentParser;
	private Report m_report;

	/** Constructor
	 * @param report The report instance associated to this handler
	 */
	public ReportRootHandler(Report report) {
		m_parserStack = new Stack();
		// The dispatcher is the first parser and only knows the root element, which picks the
		// version-specific parser.
		m_currentParser = new VersionDispatcher();
		m_parserStack.push(m_currentParser);
		m_report = report;
	}

	/**
	 * Receive notification of character data inside an element and
	 * pass it to the current parser.
	 *
	 * @param ch The characters.
	 * @param start The start position in the character array.
	 * @param length The number of characters to use from the
	 *               character array.
	 * @exception org.xml.sax.SAXException Any SAX exception, possibly
	 *            wrapping another exception.
	 * @see org.xml.sax.ContentHandler#characters
	 */
	public void characters(char ch[], int start, int length)
			throws SAXException {
		// Only the parser of the innermost element sees text; enclosing parsers get none.
		m_currentParser.characters(ch, start, length, m_report);
	}

	/**
	 * Receive notification of the start of an element. The current parser
	 * chooses the parser for the element, which becomes the current one.
	 *
	 * @param uri The Namespace URI, or the empty string if the
	 *        element has no Namespace URI.
	 * @param localName The local name.
	 * @param qName The qualified name.
	 * @param attrs The attributes attached to the element.
	 * @exception org.xml.sax.SAXException Any SAX exception, possibly
	 *            wrapping another exception.
	 * @see org.xml.sax.ContentHandler#startElement
	 */
	public void startElement(String uri, String localName,
			String qName, Attributes attrs)
			throws SAXException {
		// The parent chooses the child's parser before the stack changes, so startChild always
		// runs on the enclosing element's parser.
		DefinitionParser newParser = m_currentParser.startChild(uri, localName, qName, attrs, m_report);
		// Pushed even when newParser is the same object, so each endElement has one entry to pop.
		m_parserStack.push(m_currentParser);
		m_currentParser = newParser;
		// The chosen parser receives the start of the element it was chosen for, including its
		// attributes.
		m_currentParser.startElement(uri, localName, qName, attrs, m_report);
	}

	/**
	 * Receive notification of the end of an element. The current parser
	 * handles it, then the previous parser is restored and notified.
	 *
	 * @param uri The Namespace URI, or the empty string if the
	 *        element has no Namespace URI or if Namespace
	 *        processing is not being performed.
	 * @param localName The local name (without prefix), or the
	 *        empty string if Namespace processing is not being
	 *        performed.
	 * @param qName The qualified name (with prefix), or the
	 *        empty string if qualified names are not available.
	 * @exception org.xml.sax.SAXException Any SAX exception, possibly
	 *            wrapping another exception.
	 * @see org.xml.sax.ContentHandler#endElement
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The parser that handled the element closes it first, then the parent is restored and
		// told through endChild.
		m_currentParser.endElement(uri, localName, qName, m_report);
		m_currentParser = (DefinitionParser) m_parserStack.pop();
		if (m_currentParser != null) {
			m_currentParser.endChild(uri, localName, qName, m_report);
		}
	}
}
