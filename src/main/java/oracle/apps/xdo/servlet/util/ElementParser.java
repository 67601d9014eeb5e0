/*
 * Collects the distinct element paths of an XML document with a SAX parse. Each start tag extends
 * xPath, a path is recorded the first time it appears, and each end tag trims it back.
 * getElementList runs the parse and returns the list, and errors stop it as XDOException.
 */
package oracle.apps.xdo.servlet.util;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Vector;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.template.pdf.util.FPUtil;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ElementParser extends HandlerBase
{
    private int level = 0;
    Locator locator;
    private Object mXMLInput;
    private SAXParser mSAXParser = null;
    private Vector elementList = new Vector();
    /**
     * Path of the first element seen, the document root.
     */
    private String rootElement = null;

    private String xPath = "";
    public ElementParser(Object sXMLInput)
    {
        mXMLInput = sXMLInput;
    }

    public void setDocumentLocator(Locator loc)
    {
        locator = loc; // Save the locator
    }

    public void startDocument()
    {
    }

    public void endDocument() throws SAXException
    {
    }

    /**
     * Repeated paths are recorded once: <a><b/><b/></a> yields /a and /a/b.
     */
    public void startElement(String name, AttributeList attrs) throws SAXException
    {
        xPath = xPath + "/" + name;
        if(rootElement == null)
        {
            rootElement = xPath;
        }
        if(!elementList.contains(xPath))
        {
            elementList.addElement(xPath);
        }
    }


    public void endElement(String name) throws SAXException
    {
        removeEndPath(name);
    }

    public void characters(char buf[], int offset, int len)
    {
    }
    public void ignorableWhitespace(char buf[], int offset, int len)
    {

    }
    public void processingInstruction(String target, String data) throws SAXException
    {

    }
    /**
     * Null leaves entity resolution to the parser's default.
     */
    public InputSource resolveEntity(String publicId, String systemId)  throws SAXException
    {
        return null;
    }

    public void notationDecl(String name, String publicId, String systemId)
    {

    }
    public void unparsedEntityDecl(String name,String publicId,String systemId,String notationName)
    {
    }
    public void warning(SAXParseException exception) throws SAXException
    {

    }
    /**
     * Errors and fatal errors abort the parse; warnings are ignored.
     */
    public void error(SAXParseException exception) throws SAXException
    {
        throw new SAXException(exception.getMessage());
    }
    public void fatalError(SAXParseException exception) throws SAXException
    {
        throw new SAXException(exception.getMessage());
    }

    private void addAttribute(AttributeList attrs)
    {

    }

    private void addEndOfElement(String name)
    {

    }
    private void addCharacter(String chars)
    {

    }

    private void characterDeliveryInfoElement(char carray[], int start, int length)
    {

    }

    /**
     * Accepts an InputStream, a Reader, a String turned into a URL by FormUtil.createURL, or a
     * URL. Any other type parses nothing and returns an empty list, and every exception is wrapped
     * in XDOException.
     */
    public Vector getElementList() throws XDOException
    {
        try
        {
            mSAXParser = new SAXParser();
            mSAXParser.setDoctype(FPUtil.getDummyDTD()); //for get entity reference value
            mSAXParser.setDocumentHandler(this);

            if (mXMLInput instanceof InputStream)
            {
                mSAXParser.parse(((InputStream)mXMLInput));
            }
            else if (mXMLInput instanceof Reader)
            {
                mSAXParser.parse(((Reader)mXMLInput));
            }
            else if (mXMLInput instanceof String)
            {
                URL xmlURL = FormUtil.createURL(((String)mXMLInput));
                mSAXParser.parse(xmlURL);
            }
            else if (mXMLInput instanceof URL)
            {
                mSAXParser.parse(((URL)mXMLInput));
            }
        }
        catch (Exception ioe)
        {
            throw new XDOException(ioe);
        }
        return elementList;
    }

    /**
     * Cuts at the last "/name": /a/b/c closing c becomes /a/b. Closing the root matches at index
     * 0, which pointer > 0 skips, so the path stays /a.
     */
    private void removeEndPath(String name)
    {
        int pointer = xPath.lastIndexOf("/" + name);
        if(pointer > 0)
        xPath = xPath.substring(0,pointer);

        if(xPath.equals(rootElement))
        {
            level ++;
        }
    }
}
