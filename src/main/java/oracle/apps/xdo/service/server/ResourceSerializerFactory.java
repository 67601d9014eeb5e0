package oracle.apps.xdo.service.server;

import java.io.IOException;

import javax.xml.namespace.QName;

import oracle.apps.xdo.servlet.resources.Resource;

import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.ser.BaseSerializerFactory;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.xml.sax.Attributes;

/**
 * Axis serializer factory for a repository resource inside a SOAP reply (a layout template's
 * document): the resource is written as an XMLPResource bean, so its content is never opened.
 */
public class ResourceSerializerFactory extends BaseSerializerFactory
{
  public ResourceSerializerFactory(Class javaType, QName xmlType)
  {
    super(ResourceSerializer.class, xmlType, javaType);
  }

  public static class ResourceSerializer extends BeanSerializer
  {
    public ResourceSerializer(Class javaType, QName xmlType)
    {
      super(XMLPResource.class, xmlType);
    }

    public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
      throws IOException
    {
      super.serialize(name, attributes, XMLPResource.copy((Resource) value), context);
    }
  }
}
