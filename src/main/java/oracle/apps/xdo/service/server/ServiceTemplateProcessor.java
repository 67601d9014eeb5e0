/*
 * SAX handler that runs a service template: it reads the method attributes, builds one or more
 * parameter sets from param elements, and calls a web service once per set when the enclosing
 * service element closes. Before parsing, registerDataSource fills mDataSources with XML given as
 * a String, URL, InputSource, InputStream, Reader or an already parsed XMLDocument. A param with
 * an xpath is resolved against the named source, which is parsed on first use and cached back as
 * an XMLDocument. The mCurrent fields carry state between callbacks within one service element and
 * are cleared when it ends, while mServiceReturn keeps the latest call result for getReturn.
 */
package oracle.apps.xdo.service.server;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.util.DynamicInvoker;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.apache.axis.AxisFault;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServiceTemplateProcessor extends HandlerBase
{
    /**
     * Maps a data source name to its raw content; after first use the entry is replaced by its
     * parsed XMLDocument, so later params reuse the parsed document instead of parsing again.
     */
    protected Hashtable mDataSources;
    protected String mCurrentMethodType = null;
    protected String mCurrentMethodName = null;
    protected String mCurrentMethodPort = null;
    protected String mCurrentMethodWSDL = null;
    /**
     * List of parameter sets, each a Vector of String arguments for one web service call; a params
     * element creates it, and it is null outside one.
     */
    protected Vector mCurrentParams = null;
    /**
     * Null until a call succeeds; each successful call overwrites it, so once parsing is done it
     * holds the result of the last call made.
     */
    protected ServiceTemplateReturn mServiceReturn;

    public ServiceTemplateProcessor()
    {
        mDataSources = new Hashtable(1);
        mServiceReturn = null;
    }
    
    public void registerDataSource(String dataSourceName, Object xmlData)
    {
        mDataSources.put(dataSourceName, xmlData);
    }
    
    /**
     * Resolves the WSDL with DynamicInvoker, calls operationName on portName with the string
     * arguments, and wraps the returned map, whose _SOAP_BODY_ entry becomes the raw SOAP content.
     */
    public ServiceTemplateReturn invokeServiceTemplateReturn(String wsdlLocation, String portName, String operationName, String[] parameters) throws Exception
    {
        DynamicInvoker invoker = new DynamicInvoker(wsdlLocation);
        HashMap map = invoker.invokeMethod(operationName, portName, parameters);
        ServiceTemplateReturn serviceReturn = new ServiceTemplateReturn(map);
        return serviceReturn;
    }
    
    public ServiceTemplateReturn getReturn()
    {
        return mServiceReturn;
    }

    /**
     * XPath errors are logged and turned into a null result, which createWebServiceParameters then
     * turns into an exception naming both the xpath and the data source.
     */
    public NodeList selectNodes(XMLDocument doc, String xPath)
    {
        try
        {
            Logger.log("Service Template Processor: select nodes: " + xPath, 1);
            NodeList nodes  = doc.selectNodes(xPath);
            Logger.log("Service Template Processor: node count: " + nodes.getLength(), 1);
            return nodes;
        }
        catch(Exception e)
        {
            Logger.log("Service Template Processor: Error in XPath: " + e.getMessage(), 5);
            Logger.log(e);
            return null;
        }
    }
    
    /**
     * Produces one value per node in document order: elements give their text content, other nodes
     * such as attributes or text nodes give their node value, and only the first value is logged.
     */
    public String[] getNodeValues(NodeList nodes)
    {
        int length = nodes.getLength();
        String[] values = new String[length];
        for(int i=0; i<length; i++)
        {
            Node node = nodes.item(i);
            if (node instanceof XMLElement)
            {
                values[i] = ((XMLElement)node).getText();
            }
            else
            {
                values[i] = nodes.item(i).getNodeValue();
            }
            if(i == 0)
            {
                Logger.log("Service Template Processor: found value: " + values[i], 1);
            }
        }
        return values;
    }
    
    public String[] createWebServiceParameters(String xPath, String dataSourceName) throws Exception
    {
        // first step is to load the data source from the data sources
        // dictionary.
        XMLDocument doc = null;
        // A name that was never registered gives null, which matches none of the types checked
        // below.
        Object unknownContent = mDataSources.get(dataSourceName);
        if(unknownContent instanceof XMLDocument)
        {
            doc = (XMLDocument)unknownContent;
        }
        else
        {
            DOMParser domParser = new DOMParser();
            domParser.setPreserveWhitespace(true);
            // external entities in the data source are not resolved
            domParser.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            // A String here holds the XML text itself, not a location; locations are registered as
            // URL objects.
            if(unknownContent instanceof String)
            {
                Reader xmlDataReader = new StringReader((String)unknownContent);
                domParser.parse(xmlDataReader);
                xmlDataReader.close();
            }
            else if (unknownContent instanceof URL)
            {
                domParser.parse((URL)unknownContent);
            }
            else if (unknownContent instanceof InputSource)
            {
                domParser.parse((InputSource)unknownContent);
            }
            else if (unknownContent instanceof InputStream)
            {
                domParser.parse((InputStream)unknownContent);
            }
            else if (unknownContent instanceof Reader)
            {
                domParser.parse((Reader)unknownContent);
            }
            doc = domParser.getDocument();
            if(doc == null)
            {
                throw new Exception("Service Template Processor: data source could not be loaded: " + dataSourceName);
            }
            // replace with XMLDocument so don't have to keep parsing content.
            mDataSources.put(dataSourceName, doc);
        }
        NodeList selectedNodes = selectNodes(doc, xPath);
        if(selectedNodes == null)
        {
            throw new Exception("Service Template Processor: could not select nodes for xpath: " + xPath + " in data source: " + dataSourceName);
        }
        // Each matching node yields one value; for example, xpath //id over a source with three id
        // elements returns three strings and so leads to three calls.
        String[] selectedValues = getNodeValues(selectedNodes);
        return selectedValues;
    }
    
    /**
    * This method is part of the <code>HandlerBase</code> contract. It stores the
    * attributes of the method element and builds the parameter sets from the
    * param elements.
    */
   @Override
   public void startElement(String name, AttributeList atts) throws SAXException
   {
       // Element names are compared literally, without namespace handling. The method attributes
       // are kept for endElement, and attributes other than these four are ignored.
       if(name.equals("method"))
       {
           int attrLength = atts.getLength();
           for(int i=0; i<attrLength; i++)
           {
               String attr = atts.getName(i);
               if(attr != null && attr.equals("name"))
               {
                   mCurrentMethodName = atts.getValue(i);
               }
               else if(attr != null && attr.equals("type"))
               {
                   mCurrentMethodType = atts.getValue(i);
               }
               else if(attr != null && attr.equals("port"))
               {
                   mCurrentMethodPort = atts.getValue(i);
               }
               else if(attr != null && attr.equals("wsdl"))
               {
                   mCurrentMethodWSDL = atts.getValue(i);
               }
           }
       }
       else if(name.equals("params"))
       {
           // Opening a new params element discards any parameter sets built so far for this
           // service.
           mCurrentParams = new Vector(1);
       }
       else if(name.equals("param"))
       {
           String paramXPath = null;
           String paramHardcodedValue = null;
           String[] paramValues = null;
           int attrLength = atts.getLength();
           String dataSourceName = null;
           for(int i=0; i<attrLength; i++)
           {
               String attr = atts.getName(i);
               if(attr != null && attr.equals("xpath"))
               {
                   paramXPath = atts.getValue(i);
               }
               else if(attr != null && attr.equals("value"))
               {
                   paramHardcodedValue = atts.getValue(i);
               }
               else if(attr != null && attr.equals("data-source"))
               {
                   dataSourceName = atts.getValue(i);
               }
           }
           // A param with neither xpath nor value contributes nothing and leaves every set
           // unchanged.
           if(paramXPath != null || paramHardcodedValue != null)
           {
               // Values are resolved right here, so the method element with type webservice must
               // come before its params; a param seen while the type is unset or different is
               // ignored.
               if(mCurrentMethodType != null && mCurrentMethodType.equals("webservice"))
               {
                   try
                   {
                       // A value attribute wins over xpath and always yields exactly one value;
                       // data-source matters only on the xpath route.
                       if(paramHardcodedValue != null)
                       {
                           paramValues = new String[1];
                           paramValues[0] = paramHardcodedValue;
                       }
                       else
                       {
                           paramValues = createWebServiceParameters(paramXPath, dataSourceName);
                       }
                       // This Error is not an Exception, so it passes the catch below untouched
                       // and reaches the parser's caller with the xpath in its message.
                       if(paramValues.length == 0)
                       {
                           throw new Error("No values found for parameter xpath: " + paramXPath);
                       }
                       // The first param decides how many sets exist, one empty set per value; for
                       // example, an xpath returning a, b, c gives three sets that end up as [a],
                       // [b], [c]. mCurrentParams must already exist here, so a params element has
                       // to open before any param of a webservice method.
                       if(mCurrentParams.isEmpty())
                       {
                           for(int i=0; i<paramValues.length; i++)
                           {
                               Vector params = new Vector(1);
                               mCurrentParams.addElement(params);
                           }
                       }
                       // get the first set of params.
                       Vector firstSetOfParams = (Vector)mCurrentParams.firstElement();
                       
                       // if you already have one set of parameters but you need more sets,
                       // then create them.
                       if(!firstSetOfParams.isEmpty() && mCurrentParams.size() < paramValues.length)
                       {
                           // A later param with more values than there are sets adds copies of the
                           // first set: starting from one set [x], a param yielding a, b, c clones
                           // it twice and then appends to give [x, a], [x, b], [x, c]. The Vector
                           // clone is shallow, which is enough because its entries are Strings.
                           for(int i=mCurrentParams.size(); i<paramValues.length; i++)
                           {
                               Vector clonedParams = (Vector)firstSetOfParams.clone();
                               mCurrentParams.addElement(clonedParams);
                           }
                       }
                       
                       // now set all your parameter values onto the vector sets.
                       for(int i=0; i<mCurrentParams.size(); i++)
                       {
                           // Sets beyond the values found reuse the first value: with sets [a],
                           // [b], [c] and a value attribute x, all three become [a, x], [b, x],
                           // [c, x]; with two values p and q they become [a, p], [b, q], [c, p].
                           Vector params = (Vector)mCurrentParams.elementAt(i);
                           Object paramValue = null;
                           // you have found 1 param value for every set? 
                           if(i < paramValues.length)
                           {
                               // yes then just set it into the current parameter set.
                               paramValue = paramValues[i];
                           }
                           else
                           {
                               // no, fewer values were found for this node
                               // than there are param sets. just set all the rest to the 
                               // first value found.
                               paramValue = paramValues[0];
                           }
                           // add the parameter as the next entry to the param set.
                           params.addElement(paramValue);
                       }
                   }
                   catch(Exception ex)
                   {
                       // Any other failure, such as a data source that cannot be loaded, is
                       // printed and replaced by an Error that keeps only the xpath, not the
                       // original message.
                       ex.printStackTrace();
                       String errorMessage = "Error trying to create parameter for xpath: " + paramXPath;
                       throw new Error(errorMessage);
                   }
               }
           }
       }
   }

   /**
    * Each set entry is cast to String and passed in the order the params appear in the template,
    * as the positional arguments of the operation.
    */
   public ServiceTemplateReturn callWebService(String methodName, String port, String wsdlURL, Vector params) throws Exception
   {
       String[] args = new String[params.size()];
       for(int i=0; i<params.size(); i++)
       {
           args[i] = (String)params.elementAt(i);
       }
       return invokeServiceTemplateReturn(wsdlURL, port, methodName, args);
   }
   
   /**
    * <code>HandlerBase</code> contract. When the service element ends, the
    * web service is called once for every parameter set and the current
    * method state is reset.
    */
   @Override
   public void endElement(String name) throws SAXException
   {
       // Only the end of a service element triggers any work; the end of method, params or param
       // does nothing, so one service element is one unit of work.
       if(name.equals("service"))
       {
           // The wsdl attribute is not required by this check and is passed on as it is, even when
           // null.
           if(mCurrentMethodType != null && mCurrentMethodName != null && mCurrentMethodPort != null && mCurrentMethodType.equals("webservice"))
           {
               // With no params element, there is one empty set, so the operation is still called
               // once with no arguments.
               if(mCurrentParams == null)
               {
                   mCurrentParams = new Vector(1);
                   mCurrentParams.addElement(new Vector(1));
               }
               // One call per parameter set, in set order; the first failure ends the loop, so the
               // remaining sets are not called.
               for(int j=0; j<mCurrentParams.size(); j++)
               {
                   Vector params = (Vector) mCurrentParams.elementAt(j);
                   try
                   {
                       mServiceReturn = callWebService(mCurrentMethodName, mCurrentMethodPort, mCurrentMethodWSDL, params);
                   }
                   catch(AxisFault af)
                   {
                       String errorMessage = "Service Template Processor Error trying to call web service (wsdl: "+mCurrentMethodWSDL+", method: "+mCurrentMethodName+", params: "+mCurrentParams+")";
                       Logger.log("Service Template Processor: Axis Fault: " + errorMessage, 5);
                       // An AxisFault keeps only its fault string and any other exception keeps
                       // only its message; in both cases the details are logged at level 5 first.
                       throw new RuntimeException(af.getFaultString());
                   }
                   catch(Exception ex)
                   {
                       String errorMessage = "Service Template Processor Error trying to call web service (wsdl: "+mCurrentMethodWSDL+", method: "+mCurrentMethodName+", params: "+mCurrentParams+")";
                       Logger.log(errorMessage, 5);
                       Logger.log("Service Template Processor exception class is: " + ex.getClass(), 5);
                       throw new RuntimeException(ex.getMessage());
                   }
               }
           }
           // State is cleared whether or not a call was made, so the next service element starts
           // with no leftover method attributes or parameter sets.
           mCurrentMethodType = null;
           mCurrentMethodName = null;
           mCurrentMethodPort = null;
           mCurrentMethodWSDL = null;
           mCurrentParams = null;
       }
   }

}
