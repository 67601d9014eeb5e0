/*
 * Parses a UIX XML file into a mutable UI node tree and walks such trees recursively.
 * getNodeTreeFromUIX parses the file and then localizes label text through setNodePrompts. The
 * other walks visit every indexed child depth first and match nodes by their NAME attribute, to
 * copy string values into input components, find one node, or show and hide nodes.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.common.log.Logger;
import oracle.cabo.ui.AttributeKey;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.xml.UINodeUtils;

import org.xml.sax.InputSource;

public class UIXHelper
{
  /**
   * Returns null when the file cannot be read or parsed, since every exception is logged and
   * swallowed; if only the prompt pass throws, the parsed tree is still returned because root is
   * set first. The reader is closed in all cases.
   */
  public static BaseMutableUINode getNodeTreeFromUIX(HttpServletRequest req,
                                                     RenderingContext ctx,
                                                     String path)
  {
    BaseMutableUINode root = null;
    FileReader reader = null;
    try
    {
      reader = new FileReader(path);
      InputSource uixml = new InputSource(reader);

      root = (BaseMutableUINode) UINodeUtils.createUINode(ctx, uixml);

      setNodePrompts(req, ctx, root);
    }
    catch (Exception se)
    {
      Logger.log(se, 4);
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (IOException ioe)
        {
          Logger.log(ioe, Logger.EXCEPTION);
        }
      }
    }
    return root;
  }

  public static void setNodePrompts(HttpServletRequest req,
                                    RenderingContext ctx,
                                    UINode node)
  {
    // Only nodes carrying both a "key" attribute and existing text are localized, with the current
    // text passed to NLSUtils along with the key. Message components hold their label in the
    // prompt attribute and all others in text, e.g. a messageChoice with key K and prompt "Type"
    // gets its prompt replaced by the lookup for K.
    if (node instanceof BaseMutableUINode)
    {
      String noExtractKey = (String) ((BaseMutableUINode)node).getAttributeValue("key");
      AttributeKey textAttr = null;
      String localName = node.getLocalName();
      if("messageTextInput".equals(localName) ||
        "messageChoice".equals(localName) ||
        "messageLayout".equals(localName))
      {
        textAttr = UIConstants.PROMPT_ATTR;
      }
      else
      {
        textAttr = UIConstants.TEXT_ATTR;
      }
      String noExtractText = (String) ((BaseMutableUINode)node).getAttributeValue(textAttr);
      if (noExtractText != null && noExtractKey != null)
        ((BaseMutableUINode) node).setAttributeValue(textAttr,
                NLSUtils.getString(req, noExtractKey, noExtractText));
    }

    // Children are walked even when the parent is not mutable, so nested mutable nodes are still
    // reached.
    for (int i = 0; i < node.getIndexedChildCount(ctx); i++)
    {
      setNodePrompts(req, ctx, node.getIndexedChild(ctx, i));
    }
  }

  /**
   * Values map a node's NAME to a string, so every value in the table must be a String; only four
   * component kinds take a value, and other named nodes are skipped.
   */
  public static void setNodeValues(RenderingContext ctx,
                                   UINode node,
                                   Hashtable values)
  {

    if (node instanceof BaseMutableUINode)
    {
      BaseMutableUINode mutable = (BaseMutableUINode) node;
      String name = (String) mutable.getAttributeValue(UIConstants.NAME_ATTR);

      if (name != null)
      {
        String nodeValue = (String) values.get(name);
        if (nodeValue != null)
        {
          // For a messageCheckBox, Boolean.valueOf makes "true" in any letter case checked and any
          // other string unchecked.
          String localName = node.getLocalName();
          if ("messageTextInput".equals(localName))
            mutable.setAttributeValue(UIConstants.TEXT_ATTR, nodeValue);
          else if ("messageChoice".equals(localName))
            mutable.setAttributeValue(UIConstants.SELECTED_VALUE_ATTR, nodeValue);
          else if ("messageCheckBox".equals(localName))
            mutable.setAttributeValue(UIConstants.CHECKED_ATTR, Boolean.valueOf(nodeValue));
          else if ("formValue".equals(localName))
            mutable.setAttributeValue(UIConstants.VALUE_ATTR, nodeValue);
        }
      }
    }

    for (int i = 0; i < node.getIndexedChildCount(ctx); i++)
    {
      setNodeValues(ctx, node.getIndexedChild(ctx, i), values);
    }
  }


  /**
   * Pre-order search: the node itself is tested before its children and the loop stops at the
   * first match, so with duplicate names the first in document order wins; returns null if nothing
   * matches.
   */
  public static BaseMutableUINode findIndexedChildRecursive(RenderingContext ctx,
                                                            UINode node,
                                                            String name)
  {
    BaseMutableUINode target = null;

    if (node instanceof BaseMutableUINode)
    {
      String nodeName = (String) node.getAttributeValue(ctx, UIConstants.NAME_ATTR);
      if (nodeName != null && nodeName.equals(name))
        target = (BaseMutableUINode) node;
    }

    for (int i = 0; target == null && i < node.getIndexedChildCount(ctx); i++)
    {
      target = findIndexedChildRecursive(ctx, node.getIndexedChild(ctx, i), name);
    }

    return target;
  }

  /**
   * divName must name a node in the tree under root; an empty style shows it and "display:none"
   * hides it.
   */
  public static void setDivVisible(ServletRenderingContext ctx,
                                   BaseMutableUINode root,
                                   String divName,
                                   boolean visible)
  {
    BaseMutableUINode div = findIndexedChildRecursive(ctx, root, divName);
    String style = "";
    if (!visible)
    {
      style = "display:none";
    }

    div.setAttributeValue(AttributeKey.getAttributeKey("style"), style);
  }

  /**
   * Values here must be Booleans. A div is hidden through its style and stays in the page, while
   * any other named node gets RENDERED set, so false leaves it out of the output entirely.
   */
  public static void setNodesVisible(RenderingContext ctx,
                                     UINode node,
                                     Hashtable values)
  {

    if (node instanceof BaseMutableUINode)
    {
      BaseMutableUINode mutable = (BaseMutableUINode) node;
      String name = (String) mutable.getAttributeValue(UIConstants.NAME_ATTR);

      if (name != null)
      {
        Boolean nodeValue = (Boolean) values.get(name);
        if (nodeValue != null)
        {
          String localName = node.getLocalName();
          if ("div".equals(localName))
          {
            String style = Boolean.TRUE.equals(nodeValue) ? "" : "display:none";
            mutable.setAttributeValue(AttributeKey.getAttributeKey("style"), style);
          }
          else
            mutable.setAttributeValue(UIConstants.RENDERED_ATTR, nodeValue);
        }
      }
    }

    for (int i = 0; i < node.getIndexedChildCount(ctx); i++)
    {
      setNodesVisible(ctx, node.getIndexedChild(ctx, i), values);
    }
  }

}
