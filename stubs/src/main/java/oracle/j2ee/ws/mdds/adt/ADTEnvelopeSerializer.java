/* Stand-in for outside code that can't be had: the web-service client library's writer of a SOAP 1.1 request envelope. */
package oracle.j2ee.ws.mdds.adt;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.mdds.WriterEnvelopeBuilder;
import oracle.webservices.mdds.ArrayPrototype;
import oracle.webservices.mdds.ComplexPrototype;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.mdds.MessagePrototype;
import oracle.webservices.mdds.Prototype;
import oracle.webservices.mdds.adt.ArrayNode;
import oracle.webservices.mdds.adt.ComplexNode;
import oracle.webservices.mdds.adt.MessageNode;

/**
 * Writes the values of a message as a SOAP 1.1 envelope, elements in the order of the prototype and
 * namespaces declared on the envelope. Only parts that were given a value are written.
 */
public class ADTEnvelopeSerializer
{
  public void serialize(MessagePrototype prototype, MessageNode message, WriterEnvelopeBuilder builder)
    throws MddsException
  {
    Map prefixes = new LinkedHashMap();
    StringBuffer body = new StringBuffer();
    QName wrapper = prototype.getRpcWrapper();
    if (wrapper != null)
      body.append('<').append(tag(wrapper, prefixes)).append('>');
    writeParts(prototype, message, body, prefixes);
    if (wrapper != null)
      body.append("</").append(tag(wrapper, prefixes)).append('>');

    StringBuffer env = new StringBuffer("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"");
    for (Iterator i = prefixes.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry) i.next();
      env.append(" xmlns:").append(e.getValue()).append("=\"").append(escape((String) e.getKey())).append('"');
    }
    env.append("><soapenv:Body>").append(body).append("</soapenv:Body></soapenv:Envelope>");
    try
    {
      builder.getWriter().write(env.toString());
      builder.getWriter().flush();
    }
    catch (IOException e)
    {
      throw new MddsException(e);
    }
  }

  private void writeParts(ComplexPrototype prototype, ComplexNode node, StringBuffer out, Map prefixes)
  {
    for (int i = 0; i < prototype.getNumParts(); i++)
    {
      String name = prototype.getPartName(i);
      if (node.hasPart(name))
        writeValue(prototype.getPartQName(i), prototype.getPartPrototype(i), node.getPart(name), out, prefixes);
    }
  }

  private void writeValue(QName name, Prototype prototype, Object value, StringBuffer out, Map prefixes)
  {
    if (value instanceof ArrayNode)
    {
      Prototype item = prototype instanceof ArrayPrototype ? ((ArrayPrototype) prototype).getPrototype() : prototype;
      Object[] values = ((ArrayNode) value).getValues();
      for (int i = 0; values != null && i < values.length; i++)
        writeValue(name, item, values[i], out, prefixes);
      return;
    }
    String tag = tag(name, prefixes);
    out.append('<').append(tag);
    if (value instanceof ComplexNode)
    {
      ComplexNode node = (ComplexNode) value;
      for (Iterator i = node.getAtts().entrySet().iterator(); i.hasNext();)
      {
        Map.Entry e = (Map.Entry) i.next();
        if (e.getValue() != null)
          out.append(' ').append(e.getKey()).append("=\"").append(text(e.getValue())).append('"');
      }
      out.append('>');
      if (prototype instanceof ComplexPrototype)
      {
        ComplexPrototype complex = (ComplexPrototype) prototype;
        if (complex.hasSimpleContent() && node.getContent() != null)
          out.append(escape(node.getContent()));
        writeParts(complex, node, out, prefixes);
      }
    }
    else
    {
      out.append('>');
      if (value != null)
        out.append(text(value));
    }
    out.append("</").append(tag).append('>');
  }

  private static String tag(QName name, Map prefixes)
  {
    String ns = name.getNamespaceURI();
    if (ns == null || ns.length() == 0)
      return name.getLocalPart();
    String prefix = (String) prefixes.get(ns);
    if (prefix == null)
    {
      prefix = "ns" + prefixes.size();
      prefixes.put(ns, prefix);
    }
    return prefix + ":" + name.getLocalPart();
  }

  private static String text(Object value)
  {
    if (value instanceof Date)
      return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format((Date) value);
    return escape(value.toString());
  }

  private static String escape(String s)
  {
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
