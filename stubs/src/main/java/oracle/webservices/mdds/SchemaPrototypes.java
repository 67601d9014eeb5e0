/* Stand-in for outside code that can't be had: part of the web-service client library, the reading of
   a WSDL's XML Schema types into prototypes (over the schema DOM wsdl4j gives). */
package oracle.webservices.mdds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Part;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaReference;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.mdds.AnyPrototype;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The global declarations of all schemas of a WSDL (with their imports and includes), and the
 * prototypes built from them. Simple types become "string", "integer", "boolean", "decimal" or
 * "dateTime"; an element with maxOccurs above 1 becomes an array; a type this reader does not know
 * becomes anyType.
 */
public class SchemaPrototypes
{
  private static final String XSD = "http://www.w3.org/2001/XMLSchema";
  private static final String SOAP_ENC = "http://schemas.xmlsoap.org/soap/encoding/";

  private final Definition mDefinition;
  private final Map mDecls = new HashMap();   // kind + QName -> declaration
  private final Map mTypes = new HashMap();   // type QName -> Prototype
  private final Set mSeen = new HashSet();

  public SchemaPrototypes(Definition definition)
  {
    mDefinition = definition;
    addDefinition(definition);
  }

  private void addDefinition(Definition def)
  {
    if (!mSeen.add(def))
      return;
    if (def.getTypes() != null)
      for (Iterator i = def.getTypes().getExtensibilityElements().iterator(); i.hasNext();)
      {
        Object ext = i.next();
        if (ext instanceof Schema)
          addSchema((Schema) ext);
      }
    for (Iterator i = def.getImports().values().iterator(); i.hasNext();)
      for (Iterator j = ((List) i.next()).iterator(); j.hasNext();)
      {
        Definition imported = ((Import) j.next()).getDefinition();
        if (imported != null)
          addDefinition(imported);
      }
  }

  private void addSchema(Schema schema)
  {
    if (schema == null || !mSeen.add(schema))
      return;
    Element root = schema.getElement();
    String tns = root.getAttribute("targetNamespace");
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && ((Element) n).hasAttribute("name"))
        mDecls.put(n.getLocalName() + " " + new QName(tns, ((Element) n).getAttribute("name")), n);
    for (Iterator i = schema.getImports().values().iterator(); i.hasNext();)
      for (Iterator j = ((List) i.next()).iterator(); j.hasNext();)
        addSchema(((SchemaReference) j.next()).getReferencedSchema());
    for (Iterator i = schema.getIncludes().iterator(); i.hasNext();)
      addSchema(((SchemaReference) i.next()).getReferencedSchema());
  }

  /** The parts of the input message of an operation, or null when it has none. */
  public MessagePrototype inputPrototype(Binding binding, BindingOperation bop)
  {
    javax.wsdl.Operation op = bop.getOperation();
    if (op == null || op.getInput() == null || op.getInput().getMessage() == null)
      return null;
    String style = null;
    for (Iterator i = bop.getExtensibilityElements().iterator(); i.hasNext();)
    {
      Object ext = i.next();
      if (ext instanceof SOAPOperation)
        style = ((SOAPOperation) ext).getStyle();
    }
    for (Iterator i = binding.getExtensibilityElements().iterator(); style == null && i.hasNext();)
    {
      Object ext = i.next();
      if (ext instanceof SOAPBinding)
        style = ((SOAPBinding) ext).getStyle();
    }
    QName wrapper = null;
    if ("rpc".equals(style))
    {
      String ns = mDefinition.getTargetNamespace();
      if (bop.getBindingInput() != null)
        for (Iterator i = bop.getBindingInput().getExtensibilityElements().iterator(); i.hasNext();)
        {
          Object ext = i.next();
          if (ext instanceof SOAPBody && ((SOAPBody) ext).getNamespaceURI() != null)
            ns = ((SOAPBody) ext).getNamespaceURI();
        }
      wrapper = new QName(ns == null ? "" : ns, bop.getName());
    }
    MessagePrototype message = new MessagePrototype(wrapper);
    List parts = op.getInput().getMessage().getOrderedParts(null);
    for (Iterator i = parts.iterator(); i.hasNext();)
    {
      Part part = (Part) i.next();
      if (part.getElementName() != null)
      {
        Element decl = decl("element", part.getElementName());
        Prototype p = decl == null ? new AnyPrototype() : elementPrototype(decl);
        message.addPart(part.getElementName(), p, true, decl != null && "true".equals(decl.getAttribute("nillable")));
        message.setDocLitWrapped(wrapper == null && parts.size() == 1 && p instanceof ComplexPrototype
                                 && part.getElementName().getLocalPart().equals(bop.getName()));
      }
      else
        message.addPart(new QName(part.getName()), typePrototype(part.getTypeName()), true, false);
    }
    return message;
  }

  private Element decl(String kind, QName name)
  {
    return (Element) mDecls.get(kind + " " + name);
  }

  private Prototype typePrototype(QName type)
  {
    if (type == null)
      return new AnyPrototype();
    if (XSD.equals(type.getNamespaceURI()) || SOAP_ENC.equals(type.getNamespaceURI()))
      return "anyType".equals(type.getLocalPart()) || "Array".equals(type.getLocalPart())
             ? (Prototype) new AnyPrototype() : new AtomicPrototype(atomic(type.getLocalPart()));
    Prototype p = (Prototype) mTypes.get(type);
    if (p != null)
      return p;
    Element simple = decl("simpleType", type);
    if (simple != null)
      p = simplePrototype(simple);
    Element complex = decl("complexType", type);
    if (complex != null)
    {
      if (isEncodedArray(complex))
        p = new AnyPrototype();
      else
      {
        ComplexPrototype c = new ComplexPrototype();
        mTypes.put(type, c);
        complexContent(complex, c);
        return c;
      }
    }
    if (p == null)
      p = new AnyPrototype();
    mTypes.put(type, p);
    return p;
  }

  private Prototype elementPrototype(Element decl)
  {
    if (decl.hasAttribute("type"))
      return typePrototype(qname(decl, decl.getAttribute("type")));
    Element complex = child(decl, "complexType");
    if (complex != null)
    {
      if (isEncodedArray(complex))
        return new AnyPrototype();
      ComplexPrototype c = new ComplexPrototype();
      complexContent(complex, c);
      return c;
    }
    Element simple = child(decl, "simpleType");
    return simple != null ? simplePrototype(simple) : new AnyPrototype();
  }

  private Prototype simplePrototype(Element simpleType)
  {
    Element restriction = child(simpleType, "restriction");
    if (restriction == null)
      return new AtomicPrototype("string");
    if (restriction.hasAttribute("base"))
    {
      Prototype base = typePrototype(qname(restriction, restriction.getAttribute("base")));
      return base instanceof AtomicPrototype ? base : new AtomicPrototype("string");
    }
    Element inner = child(restriction, "simpleType");
    return inner != null ? simplePrototype(inner) : new AtomicPrototype("string");
  }

  private boolean isEncodedArray(Element complexType)
  {
    Element content = child(complexType, "complexContent");
    Element restriction = content == null ? null : child(content, "restriction");
    return restriction != null && new QName(SOAP_ENC, "Array").equals(qname(restriction, restriction.getAttribute("base")));
  }

  /** Adds the particles, attributes and content of a complex type (or of its extension) to c. */
  private void complexContent(Element type, ComplexPrototype c)
  {
    for (Node n = type.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element))
        continue;
      Element e = (Element) n;
      String kind = e.getLocalName();
      if ("sequence".equals(kind) || "all".equals(kind) || "choice".equals(kind) || "group".equals(kind))
        particles(e, c, true);
      else if ("attribute".equals(kind) || "attributeGroup".equals(kind))
        attribute(e, c);
      else if ("complexContent".equals(kind) || "simpleContent".equals(kind))
      {
        Element derivation = child(e, "extension");
        if (derivation == null)
          derivation = child(e, "restriction");
        if (derivation == null)
          continue;
        Prototype base = typePrototype(qname(derivation, derivation.getAttribute("base")));
        if ("simpleContent".equals(kind))
          c.setSimpleContent(true);
        else if (base instanceof ComplexPrototype && "extension".equals(derivation.getLocalName()))
          c.addAll((ComplexPrototype) base);
        complexContent(derivation, c);
      }
    }
  }

  private void particles(Element group, ComplexPrototype c, boolean required)
  {
    if ("group".equals(group.getLocalName()) && group.hasAttribute("ref"))
    {
      Element def = decl("group", qname(group, group.getAttribute("ref")));
      if (def != null)
        particles(def, c, required && minOccurs(group) > 0);
      return;
    }
    required = required && minOccurs(group) > 0 && !"choice".equals(group.getLocalName());
    for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element))
        continue;
      Element e = (Element) n;
      String kind = e.getLocalName();
      if ("element".equals(kind))
        element(e, c, required);
      else if ("sequence".equals(kind) || "all".equals(kind) || "choice".equals(kind) || "group".equals(kind))
        particles(e, c, required);
    }
  }

  private void element(Element particle, ComplexPrototype c, boolean required)
  {
    Element decl = particle;
    QName name;
    if (particle.hasAttribute("ref"))
    {
      name = qname(particle, particle.getAttribute("ref"));
      decl = decl("element", name);
      if (decl == null)
        return;
    }
    else
    {
      Element schema = particle;
      while (schema.getParentNode() instanceof Element && !"schema".equals(schema.getLocalName()))
        schema = (Element) schema.getParentNode();
      String form = particle.hasAttribute("form") ? particle.getAttribute("form") : schema.getAttribute("elementFormDefault");
      name = new QName("qualified".equals(form) ? schema.getAttribute("targetNamespace") : "", particle.getAttribute("name"));
    }
    Prototype p = elementPrototype(decl);
    String max = particle.getAttribute("maxOccurs");
    if ("unbounded".equals(max) || (max.length() > 0 && Integer.parseInt(max) > 1))
      p = new ArrayPrototype(p);
    c.addPart(name, p, required && minOccurs(particle) > 0, "true".equals(decl.getAttribute("nillable")));
  }

  private void attribute(Element e, ComplexPrototype c)
  {
    if (e.hasAttribute("ref"))
    {
      Element def = decl(e.getLocalName(), qname(e, e.getAttribute("ref")));
      if (def == null)
        return;
      if ("attributeGroup".equals(e.getLocalName()))
      {
        complexContent(def, c);
        return;
      }
      c.addAtt(def.getAttribute("name"), attributeType(def), "required".equals(e.getAttribute("use")));
    }
    else if ("attribute".equals(e.getLocalName()))
      c.addAtt(e.getAttribute("name"), attributeType(e), "required".equals(e.getAttribute("use")));
  }

  private Prototype attributeType(Element attribute)
  {
    if (attribute.hasAttribute("type"))
      return typePrototype(qname(attribute, attribute.getAttribute("type")));
    Element simple = child(attribute, "simpleType");
    return simple != null ? simplePrototype(simple) : new AtomicPrototype("string");
  }

  private static int minOccurs(Element e)
  {
    String min = e.getAttribute("minOccurs");
    return min.length() == 0 ? 1 : Integer.parseInt(min);
  }

  private static Element child(Element parent, String localName)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && localName.equals(n.getLocalName()))
        return (Element) n;
    return null;
  }

  private static QName qname(Element context, String prefixed)
  {
    int colon = prefixed.indexOf(':');
    String ns = context.lookupNamespaceURI(colon < 0 ? null : prefixed.substring(0, colon));
    return new QName(ns == null ? "" : ns, prefixed.substring(colon + 1));
  }

  private static String atomic(String xsdType)
  {
    if ("boolean".equals(xsdType) || "dateTime".equals(xsdType))
      return xsdType;
    if ("decimal".equals(xsdType) || "double".equals(xsdType) || "float".equals(xsdType))
      return "decimal";
    if (xsdType.endsWith("nteger") || xsdType.endsWith("ong") || xsdType.endsWith("nt")
        || xsdType.endsWith("hort") || xsdType.endsWith("yte"))
      return "integer";
    return "string";
  }
}
