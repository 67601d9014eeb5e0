/*
 * A report request tied to one report path, built on the servlet APIRequest so the same object can
 * be handed to the servlet layer. toString renders it as a URL query string. The report path comes
 * first under the key _xdo, then one name=value pair for each parameter value, then each
 * String-valued attribute. Every name and value is UTF-8 URL-encoded, and each pair is followed by
 * '&'.
 */
package oracle.apps.xdo.server.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import oracle.apps.xdo.server.ReportRequest;
import oracle.apps.xdo.servlet.APIRequest;

public class ReportRequestImpl extends APIRequest implements ReportRequest
{
  /**
   * Constructor
   */
  protected ReportRequestImpl(String  reportAbsPath)
  {
    // Stored as given; toString encodes it, and URLEncoder.encode throws NullPointerException on a
    // null path.
    m_reportAbsPath = reportAbsPath;
    m_attributes    = new Hashtable<String, Object>(5);
    m_parameters    = new HashMap<String, String[]>(5);
    m_dataSets      = new Hashtable(5);
    m_valueSets     = new Hashtable(5);
  }

  public String toString()
  {
    StringBuffer qString  = new StringBuffer(1000);
    // For path /r/a.xdo and one parameter p with values x and y, the result is
    // ?_xdo=%2Fr%2Fa.xdo&p=x&p=y& with the trailing ampersand kept.
    qString.append("?");
    try
    {
      // add report absolute path
      qString
               .append("_xdo").append("=")
               .append(URLEncoder.encode(m_reportAbsPath,"UTF-8")).append(
          "&");
    }
    catch(UnsupportedEncodingException ue)
    {
      ue.printStackTrace();
    }

      Enumeration parameterNames = getParameterNames();
      while (parameterNames.hasMoreElements()) {
          String pName = (String)parameterNames.nextElement();
          String[] values = getParameterValues(pName);
          // A parameter with no value array adds nothing, not even its name.
          if (values != null) {
              for (int i=0; i< values.length; i++) {
                try {
                  qString.append(URLEncoder.encode(pName, "UTF-8")).append("=")
                      .append(URLEncoder.encode(values[i], "UTF-8")).append("&");
                }
                catch (UnsupportedEncodingException uee)
                {
                  uee.printStackTrace();
                }
              }
          }
      }

      Enumeration attributeNames = getAttributeNames();
      while (attributeNames.hasMoreElements()) {
          String pName = (String)attributeNames.nextElement();
          Object value = getAttribute(pName);
          // Only non-null String attributes are written; attributes holding other objects are left
          // out of the query.
          if (value != null && value instanceof String)
          {
            try {
              qString.append(URLEncoder.encode(pName, "UTF-8")).append("=")
                  .append(URLEncoder.encode((String)value, "UTF-8")).append("&");
            }
            catch (UnsupportedEncodingException uee)
            {
              uee.printStackTrace();
            }
          }
      }

    return qString.toString();
  }
}
