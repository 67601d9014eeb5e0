/*
 * Parses an incoming XML request, finds its first xdoservice:method element and dispatches on that
 * element's attributes. A non-empty template attribute sends the request through
 * ServiceTemplateProcessor, which receives the request's data-source elements and is then driven
 * by SAX events from the template fetched at that URL. Otherwise, with no wsdl attribute and a
 * non-empty callable attribute, the named class is loaded and its call method receives the method
 * name, the request's param values and the context id. Either route returns the XML built by
 * ServiceTemplateReturn.toXML, and replyToXMLWithContext hands every failure to its caller as a
 * RemoteException.
 */
package oracle.apps.xdo.service.server;

import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The service gateway intercepts incoming XML and directs 
 * the XML to the correct direction
 *
 */
public class ServiceGateway implements ServiceGatewayI
{
    /**
     * Shared by every instance and request; it supplies the namespace mapping for the xdoservice
     * prefix used in all the XPath lookups below.
     */
    protected static NSResolver sNSResolver = XMLUtil.createNSResolver();

    public ServiceGateway()
    {
        Logger.log("Service Gateway: New instance", 1);
    }

    /**
     * Invoke an actual callable class. The Callable is loaded by name using
     * class (i.e. Class.forName and newInstance)
     * The Callable is only instantiated and called if its class can be cast
     * to Callable.
     * The method name, parameters and context id are passed to the Callable.
     */
    public ServiceTemplateReturn invokeCallable(String callableClass, String methodName, String[] args, String contextID) throws Exception
    {
        // Passing false for initialize keeps the named class's static initializers from running
        // before the Callable check; they run only when newInstance is reached.
        Class loadedClass = Class.forName(callableClass, false, ServiceGateway.class.getClassLoader());
        if(!Callable.class.isAssignableFrom(loadedClass))
        {
            throw new RuntimeException("Class : " + callableClass + " is not of type Callable!");
        }
        // Needs an accessible no-argument constructor; a fresh instance is created for every
        // invocation, so no Callable state carries over between requests.
        Object newInstance = loadedClass.newInstance();
        Object objReturn = null;
        try
        {
            objReturn = ((Callable)newInstance).call(methodName, args, contextID);
        }
        catch(Exception e)
        {
            // Failures from call are logged at level 5 with the stack trace and rethrown
            // unchanged, so the caller sees the original exception.
            Logger.log("ServiceGateway Error calling Callable method(" + methodName + "): " + e.getMessage(), 5);
            Logger.log(e);
            throw e;
        }

        // create a service template object from the returned object.
        HashMap map = new HashMap();
        // The result sits under the single key return, so the reply carries one output named
        // return; with no _SOAP_BODY_ entry in the map, the raw SOAP content stays null.
        map.put("return", objReturn);
        ServiceTemplateReturn wsReturn = new ServiceTemplateReturn(map);
        return wsReturn;
    }

    public String selectValue(XMLNode dom, String xPath) throws Exception
    {
        Node singleNode = dom.selectSingleNode(xPath);
        if(singleNode == null)
        {
            throw new RuntimeException("EXCEL ANALYZER: Could not access value from dom for xpath: " + xPath);
        }
        if(singleNode instanceof XMLElement)
        {
            return ((XMLElement)singleNode).getText();
        }
        if(singleNode instanceof Node)
        {
            return singleNode.getNodeValue();
        }
        return null;
    }

    /**
     * Takes the incoming xml and, based on what is found in the method node,
     * calls the appropriate method.
     * @throws java.rmi.RemoteException
     */
    public String replyToXML(String incomingXML) throws RemoteException
    {
        // Same as replyToXMLWithContext with a null context id, which is passed through to the
        // Callable as is.
        return replyToXMLWithContext(incomingXML, null);
    }

    /**
     * Takes the incoming xml and, based on what is found in the method node,
     * calls the appropriate method using the given context.
     * @throws java.rmi.RemoteException
     */
    public String replyToXMLWithContext(String incomingXML, String contextID) throws RemoteException
    {
        try
        {
            Logger.log("Service Gateway: incoming xml is: " + incomingXML, 1);
            DOMParser domParser = new DOMParser();
            // Whitespace is kept so that inline data-source text reaches the processor exactly as
            // it was sent.
            domParser.setPreserveWhitespace(true);
            // external entities in the incoming request are not resolved
            domParser.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            Reader xmlDataReader = new StringReader(incomingXML);
            domParser.parse(xmlDataReader);
            XMLDocument xmlDocument = domParser.getDocument();
            xmlDataReader.close();
            // Only the first method element in document order is used; if there is none, the
            // getAttribute call below throws, and the generic catch turns that into a
            // RemoteException.
            Element methodNode = (Element)xmlDocument.selectSingleNode(".//xdoservice:method", sNSResolver);
            // DOM getAttribute returns an empty string for an absent attribute, which is why each
            // check below also tests for "".
            String template = methodNode.getAttribute("template");
            String wsdl = methodNode.getAttribute("wsdl");
            String callable = methodNode.getAttribute("callable");
            // A template takes precedence: wsdl and callable are ignored whenever template is set.
            if(template != null && !template.equals(""))
            {
                return respondUsingInvocationManager(xmlDocument, template);
            }
            // A non-empty wsdl without a template matches no route, so the request falls through
            // to the exception after the try block even when callable is also set.
            if(wsdl == null || wsdl.equals(""))
            {
                if(callable != null && !callable.equals(""))
                {
                    return respondUsingCallable(xmlDocument, methodNode, callable, contextID);
                }
            }
        }
        catch(RemoteException re)
        {
            // RemoteException is rethrown as is, so the generic handler below does not wrap it a
            // second time.
            throw re;
        }
        catch(Exception e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
        throw new RemoteException("Could not identify type for xml: " + incomingXML);          
    }

    public String respondUsingInvocationManager(XMLDocument xmlDocument, String methodDefLocation) throws Exception
    {
        ServiceTemplateProcessor invocationManager = new ServiceTemplateProcessor();
        // Every data-source element anywhere in the request is registered before parsing starts,
        // because the processor resolves param xpaths against these sources while it is still
        // reading the template.
        NodeList dataSourceNodes = xmlDocument.selectNodes(".//xdoservice:data-source", sNSResolver);
        int nodeCount = dataSourceNodes.getLength();
        for(int i=0; i<nodeCount; i++)
        {
            XMLElement dataSourceElement = (XMLElement)dataSourceNodes.item(i);
            String dataSourceName = dataSourceElement.getAttribute("name");
            String url = dataSourceElement.getAttribute("url");
            // Without a url attribute, the element's text content becomes the data source as a
            // String; with one, only the URL is stored, and the processor fetches and parses it
            // when a param first names that source.
            if(url == null || url.equals(""))
            {
                invocationManager.registerDataSource(dataSourceName, dataSourceElement.getText());
            }
            else
            {
                invocationManager.registerDataSource(dataSourceName, new URL(url));
            }
        }
        SAXParser saxParser = new SAXParser();
        // external entities in the template are not resolved
        saxParser.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        saxParser.setDocumentHandler(invocationManager);
        // Parsing the template is what performs the work: each closing service element triggers
        // the web service calls in ServiceTemplateProcessor.endElement.
        saxParser.parse(new URL(methodDefLocation));
        ServiceTemplateReturn wsReturn = invocationManager.getReturn();
        // A null return means no service element made a call, and the reply is then an empty
        // string rather than XML.
        if(wsReturn != null)
        {
            // true adds the escaped raw SOAP body as raw_data; the callable route below passes
            // false instead.
            return wsReturn.toXML(true);
        }
        return "";
    }

    public String respondUsingCallable(XMLDocument xmlDocument, Element methodNode, String className, String contextID) throws Exception
    {
        String method = methodNode.getAttribute("name");
        // Params are gathered from the whole request in document order, and that order becomes the
        // argument order; for example, two param elements with values a and then b give args [a,
        // b].
        NodeList params = xmlDocument.selectNodes(".//xdoservice:param", sNSResolver);
        int paramLength = params.getLength();
        String[] args = new String[paramLength];
        for(int i=0; i<paramLength; i++)
        {
            XMLNode node = (XMLNode)params.item(i);
            // A param without a value attribute makes selectValue throw, which aborts the whole
            // request.
            String param = selectValue(node, "./@value");
            args[i] = param;
        }
        ServiceTemplateReturn wsReturn = invokeCallable(className, method, args, contextID);
        String xml = wsReturn.toXML(false);
        Logger.log("Service Gateway: (respondUsingCallable): xml size is " + xml.length(), 1);
        return xml;
    }

    /**
     * Manual driver: it reads MessengerTest.xml from the working directory in chunks of 1024
     * characters, sends it through replyToXML and prints the reply or the exception.
     */
    public static void main(String[] args)
    {
        try
        {
            FileReader fr = new FileReader("MessengerTest.xml");
            char[] data = new char[1024];
            int charsRead = -1;
            StringBuffer dataBuffer = new StringBuffer();
            charsRead = fr.read(data);
            while(charsRead != -1)
            {
                dataBuffer.append(data, 0, charsRead);
                charsRead = fr.read(data);
            }
            ServiceGateway messenger = new ServiceGateway();
            String returnXML = messenger.replyToXML(dataBuffer.toString());
            System.out.println("Got reply:\n"+returnXML);
        }
        catch(Exception e)
        {
            System.out.println("Got exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
