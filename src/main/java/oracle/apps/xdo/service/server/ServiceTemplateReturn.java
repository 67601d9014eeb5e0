/*
 * Wraps a name-to-value result map: the _SOAP_BODY_ entry becomes the raw SOAP content, every
 * other entry is copied into mReturnValues, and toXML renders them as a service_response document
 * with escaped names and values.
 */
package oracle.apps.xdo.service.server;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.apps.xdo.servlet.util.XMLUtils;

/**
 * Holds the values returned by a service invocation.
 * 
 */
public class ServiceTemplateReturn
{
    protected String mSOAPContent;
    protected Hashtable mReturnValues;

    public ServiceTemplateReturn(HashMap map)
    {
        mSOAPContent = (String) map.get("_SOAP_BODY_");
        // Removing the body entry changes the caller's map as well, and keeps the raw body out of
        // the list of outputs.
        map.remove("_SOAP_BODY_");
        Iterator soapKeys = map.keySet().iterator();
        mReturnValues = new Hashtable(map.size());
        while (soapKeys.hasNext())
        {
            String soapKey = (String) soapKeys.next();
            Object soapValue = map.get(soapKey);
            mReturnValues.put(soapKey, soapValue);
        }
    }

    public String getSOAPContent()
    {
        return mSOAPContent;
    }

    public Hashtable getReturnValues()
    {
        return mReturnValues;
    }

    public Object getReturnValue(String parameter)
    {
        return mReturnValues.get(parameter);
    }

    public String toXML(boolean sendRawXML)
    {
        StringBuffer xml = new StringBuffer(
                "<?xml version='1.0' encoding='UTF-8'?>\n");
        xml.append("<service_response>");
        // Hashtable enumeration order is unspecified, so the output elements need not follow the
        // order in which the values were returned.
        Enumeration keys = mReturnValues.keys();
        xml.append("<outputs>");
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            // Each value is rendered with toString, so non-String results appear in their string
            // form.
            String value = mReturnValues.get(key).toString();
            xml.append("<output>");
            xml.append("<param_name>");
            xml.append(XMLUtils.escapeXML(key));
            xml.append("</param_name>");
            xml.append("<param_value>");
            xml.append(XMLUtils.escapeXML(value));
            xml.append("</param_value>");
            xml.append("</output>");
        }
        xml.append("</outputs>");
        // raw_data appears only on request; of the two routes in ServiceGateway, only the template
        // route asks for it.
        if(sendRawXML)
        {
            xml.append("<raw_data>");
            xml.append(XMLUtils.escapeXML(getSOAPContent()));
            xml.append("</raw_data>");
        }
        xml.append("</service_response>");
        return xml.toString();
    }
}
