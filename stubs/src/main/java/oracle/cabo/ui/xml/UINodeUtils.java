/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.action.FirePartialAction;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.FormattedTextBean;
import oracle.cabo.ui.beans.StyledTextBean;
import oracle.cabo.ui.beans.TipBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.FlowLayoutBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SeparatorBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.message.MessageCheckBoxBean;
import oracle.cabo.ui.beans.message.MessageChoiceBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.html.HTMLWebBean;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Builds a bean tree from a page file: each element names a bean (any other name is an HTML
 * element), its attributes become attribute values (strings) under the same names, child
 * elements become indexed children; "contents" elements are passed through, and
 * &lt;primaryClientAction&gt;&lt;firePartialAction event=".." source=".."/&gt; sets the parent's action.
 */
public class UINodeUtils
{
  public static UINode createUINode(RenderingContext ctx, InputSource source) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setExpandEntityReferences(false);
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    Element root = builder.parse(source).getDocumentElement();
    return build(root);
  }

  private static String name(Node n)
  {
    return (n.getLocalName() != null) ? n.getLocalName() : n.getNodeName();
  }

  private static BaseMutableUINode build(Element el)
  {
    BaseMutableUINode node = create(name(el));
    NamedNodeMap attrs = el.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr a = (Attr) attrs.item(i);
      String n = name(a);
      if (a.getNodeName().startsWith("xmlns")) continue;
      node.setAttributeValue(n, a.getValue());
    }
    addChildren(node, el);
    return node;
  }

  private static void addChildren(BaseMutableUINode node, Element el)
  {
    for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling())
    {
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        String text = c.getNodeValue().trim();
        if (text.length() > 0 && node instanceof BaseWebBean)
          ((BaseWebBean) node).addIndexedChild(text);
        continue;
      }
      if (c.getNodeType() != Node.ELEMENT_NODE) continue;
      Element child = (Element) c;
      String n = name(child);
      if ("contents".equals(n))
        addChildren(node, child);
      else if ("primaryClientAction".equals(n))
      {
        for (Node a = child.getFirstChild(); a != null; a = a.getNextSibling())
        {
          if (a.getNodeType() != Node.ELEMENT_NODE || !"firePartialAction".equals(name(a))) continue;
          Element ae = (Element) a;
          FirePartialAction action = new FirePartialAction();
          if (ae.hasAttribute("event")) action.setEvent(ae.getAttribute("event"));
          if (ae.hasAttribute("source")) action.setSource(ae.getAttribute("source"));
          node.setAttributeValue("primaryClientAction", action);
        }
      }
      else
        node.addIndexedChild(build(child));
    }
  }

  private static BaseMutableUINode create(String n)
  {
    if ("messageTextInput".equals(n)) return new MessageTextInputBean();
    if ("messageChoice".equals(n)) return new MessageChoiceBean();
    if ("messageCheckBox".equals(n)) return new MessageCheckBoxBean();
    if ("messageLayout".equals(n)) return new BaseWebBean("messageLayout");
    if ("messageBox".equals(n)) return new MessageBoxBean();
    if ("option".equals(n)) return new OptionBean();
    if ("formValue".equals(n)) return new FormValueBean();
    if ("form".equals(n)) return new FormBean();
    if ("submitButton".equals(n)) return new SubmitButtonBean();
    if ("button".equals(n)) return new ButtonBean();
    if ("link".equals(n)) return new LinkBean();
    if ("styledText".equals(n)) return new StyledTextBean();
    if ("formattedText".equals(n)) return new FormattedTextBean();
    if ("header".equals(n)) return new HeaderBean();
    if ("stackLayout".equals(n)) return new StackLayoutBean();
    if ("flowLayout".equals(n)) return new FlowLayoutBean();
    if ("tableLayout".equals(n)) return new TableLayoutBean();
    if ("rowLayout".equals(n)) return new RowLayoutBean();
    if ("cellFormat".equals(n)) return new CellFormatBean();
    if ("labeledFieldLayout".equals(n)) return new LabeledFieldLayoutBean();
    if ("spacer".equals(n)) return new SpacerBean();
    if ("separator".equals(n)) return new SeparatorBean();
    if ("tip".equals(n)) return new TipBean();
    return new HTMLWebBean(n);
  }
}
