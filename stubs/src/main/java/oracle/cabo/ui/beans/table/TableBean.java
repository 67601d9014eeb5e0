/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.AttributeKey;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;

/**
 * Table of all the rows given: each column child is rendered once per row with the row as current
 * data; inputs in a row post as "table:row:name"; the selection column posts "table:selected"
 * (0-based rows). Navigation, sort and disclosure links send event, source (the table name),
 * value and size/state, by GET to the destination (or the current page) or, when the table is
 * form-submitted, by submitting the enclosing form.
 */
public class TableBean extends BaseWebBean
{
  public TableBean() { super("table"); }

  public TableBean(String name, DataObjectList data)
  {
    this();
    setName(name);
    setTableData(data);
  }

  public void setTableData(DataObjectList data) { setAttributeValue("tableData", data); }

  public void setTableDataBinding(String key) { setAttributeValue("tableData", new DataBoundValue(key)); }

  public void setColumnHeaderData(DataObjectList data) { setAttributeValue("columnHeaderData", data); }

  public void setColumnHeaderStamp(UINode stamp) { setNamedChild("columnHeaderStamp", stamp); }

  public void setColumnFormats(DataObjectList formats) { setAttributeValue("columnFormats", formats); }

  /** Row formats are not used by the stand-in. */
  public void setRowFormats(DataObjectList formats) { }

  public void setTableFormat(DataObject format) { setAttributeValue("tableFormat", format); }

  public void setBlockSize(int size) { setAttributeValue("blockSize", Integer.valueOf(size)); }

  /** 1-based number of the first row shown. */
  public void setValue(int value) { setAttributeValue(VALUE_ATTR, Integer.valueOf(value)); }

  public void setMaxValue(int max) { setAttributeValue("maxValue", Integer.valueOf(max)); }

  public void setFormSubmitted(boolean submitted) { setAttributeValue("formSubmitted", Boolean.valueOf(submitted)); }

  /** Not used by the stand-in. */
  public void setProxied(boolean proxied) { }

  public void setAlternateText(String text) { setAttributeValue("alternateText", text); }

  public void setTableSelection(UINode selection) { setNamedChild("tableSelection", selection); }

  public void setTableActions(UINode actions) { setNamedChild("tableActions", actions); }

  public void setFooter(UINode footer) { setNamedChild("footer", footer); }

  public void setDetail(UINode detail) { setNamedChild("detail", detail); }

  public void setDetailDisclosure(DataObjectList disclosure) { setAttributeValue("detailDisclosure", disclosure); }

  /** One row: its data and its tree depth (0 for a table). */
  protected static class Row
  {
    final DataObject data;
    final int depth;
    final boolean hidden;

    Row(DataObject data, int depth, boolean hidden)
    {
      this.data = data;
      this.depth = depth;
      this.hidden = hidden;
    }
  }

  protected List<Row> getRows(ServletRenderingContext ctx)
  {
    List<Row> rows = new ArrayList<Row>();
    Object data = attr(ctx, "tableData");
    if (data instanceof DataObjectList)
    {
      DataObjectList list = (DataObjectList) data;
      for (int i = 0; i < list.getLength(); i++)
        rows.add(new Row(list.getItem(i), 0, false));
    }
    return rows;
  }

  /** First column of a tree table (none for a table). */
  protected UINode getNodeColumn() { return null; }

  protected String getTableName(ServletRenderingContext ctx)
  {
    String name = str(ctx, "name");
    return (name != null) ? name : str(ctx, "id");
  }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String name = getTableName(ctx);
    List<Row> rows = getRows(ctx);
    List<UINode> columns = new ArrayList<UINode>();
    List<UINode> hidden = new ArrayList<UINode>();
    for (int i = 0; i < getIndexedChildCount(ctx); i++)
    {
      UINode child = getIndexedChild(ctx, i);
      if (child instanceof FormValueBean) hidden.add(child); else columns.add(child);
    }
    UINode nodeColumn = getNodeColumn();
    UINode selection = getNamedChild("tableSelection");
    DataObjectList disclosure = (DataObjectList) attr(ctx, "detailDisclosure");
    UINode detail = getNamedChild("detail");
    DataObjectList formats = (DataObjectList) attr(ctx, "columnFormats");
    DataObjectList headers = (DataObjectList) attr(ctx, "columnHeaderData");
    UINode headerStamp = getNamedChild("columnHeaderStamp");
    DataObject tableFormat = (DataObject) attr(ctx, "tableFormat");
    boolean banding = tableFormat != null && "rowBanding".equals(tableFormat.selectValue(ctx, "tableBanding"));
    int span = columns.size() + (nodeColumn != null ? 1 : 0) + (selection != null ? 1 : 0) +
      (disclosure != null ? 1 : 0);

    Object oldTable = ctx.setState("table", this);
    Object oldLayout = ctx.setState("layout", null);
    String oldName = ctx.getTableName();
    int oldRow = ctx.getRowIndex();
    try
    {
      ctx.setTableRow(name, -1);
      ctx.write("<div class=\"uixTableBox\">");
      UINode actions = getNamedChild("tableActions");
      if (selection != null || actions != null || getBlockSize(ctx) > 0)
      {
        ctx.write("<div class=\"uixTableBar\">");
        if (selection != null) selection.render(ctx);
        if (actions != null) actions.render(ctx);
        renderNavigation(ctx, rows.size());
        ctx.write("</div>");
      }
      startTag(ctx, "table");
      ctx.writeAttribute("width", str(ctx, "width"));
      ctx.writeAttribute("summary", str(ctx, "summary"));
      ctx.write(" class=\"uixTable\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\"><tr>");
      if (selection != null) ctx.write("<th class=\"uixTableHeader\"></th>");
      // In this stub the header text "Details" is fixed English. The UIX table takes its built-in
      // labels from its translated resources instead. The "Show"/"Hide" and "Previous"/"Next" link
      // texts below are also fixed here in the same way.
      if (disclosure != null) ctx.write("<th class=\"uixTableHeader\">Details</th>");
      if (nodeColumn != null) ctx.write("<th class=\"uixTableHeader\"></th>");
      for (int c = 0; c < columns.size(); c++)
      {
        ctx.write("<th class=\"uixTableHeader\"");
        ctx.writeAttribute("width", formatValue(ctx, formats, c, "width"));
        ctx.write(">");
        if (headers != null && headerStamp != null && c < headers.getLength())
        {
          ctx.pushDataObject(headers.getItem(c));
          Object oldColumn = ctx.setState("column", Integer.valueOf(c));
          try
          {
            headerStamp.render(ctx);
          }
          finally
          {
            ctx.setState("column", oldColumn);
            ctx.popDataObject();
          }
        }
        ctx.write("</th>");
      }
      ctx.write("</tr>");
      if (rows.isEmpty())
      {
        ctx.write("<tr><td class=\"OraTableCellText\" colspan=\"" + span + "\">");
        ctx.writeText(str(ctx, "alternateText"));
        ctx.write("</td></tr>");
      }
      for (int r = 0; r < rows.size(); r++)
      {
        Row row = rows.get(r);
        ctx.pushDataObject(row.data);
        ctx.setTableRow(name, r);
        try
        {
          ctx.write("<tr class=\"" + (banding && r % 2 == 1 ? "uixRow uixBand" : "uixRow") + "\"");
          if (nodeColumn != null) ctx.write(" data-uix-depth=\"" + row.depth + "\"");
          if (row.hidden) ctx.write(" style=\"display:none\"");
          ctx.write(">");
          boolean first = true;
          if (selection != null)
          {
            ctx.write("<td class=\"OraTableCellText\" align=\"center\">");
            first = writeHidden(ctx, hidden, first);
            ctx.write("<input type=\"" + ((MultipleSelectionBean) selection).inputType() + "\"");
            ctx.writeAttribute("name", name + ":selected");
            ctx.writeAttribute("value", String.valueOf(r));
            Object off = selection.getAttributeValue(ctx, AttributeKey.getAttributeKey("selectionDisabled"));
            if (toBoolean(off, false)) ctx.write(" disabled");
            ctx.write("/></td>");
          }
          boolean disclosed = false;
          if (disclosure != null)
          {
            disclosed = r < disclosure.getLength() &&
              toBoolean(disclosure.getItem(r).selectValue(ctx, "disclosed"), false);
            ctx.write("<td class=\"OraTableCellText\">");
            first = writeHidden(ctx, hidden, first);
            writeEventLink(ctx, disclosed ? "hide" : "show", String.valueOf(r), null, null,
                           disclosed ? "Hide" : "Show");
            ctx.write("</td>");
          }
          if (nodeColumn != null)
          {
            ctx.write("<td class=\"OraTableCellText\" style=\"padding-left:" + (row.depth * 18 + 2) + "px\">");
            first = writeHidden(ctx, hidden, first);
            Object exp = row.data.selectValue(ctx, "expandable");
            if ("expanded".equals(exp) || "collapsed".equals(exp))
              ctx.write("<a href=\"#\" class=\"uixExpander" + ("collapsed".equals(exp) ? " uixClosed" : "") +
                        "\" onclick=\"return _uixGridToggle(this)\"></a>");
            else
              ctx.write("<span class=\"uixLeaf\"></span>");
            nodeColumn.render(ctx);
            ctx.write("</td>");
          }
          for (int c = 0; c < columns.size(); c++)
          {
            String format = formatValue(ctx, formats, c, "columnDataFormat");
            ctx.write("<td class=\"OraTableCellText\"");
            if ("iconButtonFormat".equals(format)) ctx.write(" align=\"center\"");
            ctx.write(">");
            first = writeHidden(ctx, hidden, first);
            columns.get(c).render(ctx);
            ctx.write("</td>");
          }
          if (first && !hidden.isEmpty())
          {
            ctx.write("<td>");
            writeHidden(ctx, hidden, true);
            ctx.write("</td>");
          }
          ctx.write("</tr>");
          if (disclosed && detail != null)
          {
            ctx.write("<tr class=\"uixDetail\"><td colspan=\"" + span + "\">");
            ctx.setTableRow(null, -1);
            detail.render(ctx);
            ctx.write("</td></tr>");
          }
        }
        finally
        {
          ctx.popDataObject();
        }
      }
      ctx.write("</table>");
      ctx.setTableRow(name, -1);
      UINode footer = getNamedChild("footer");
      if (footer != null)
      {
        ctx.write("<div class=\"uixTableFooter\">");
        footer.render(ctx);
        ctx.write("</div>");
      }
      ctx.write("</div>");
    }
    finally
    {
      ctx.setTableRow(oldName, oldRow);
      ctx.setState("layout", oldLayout);
      ctx.setState("table", oldTable);
    }
  }

  private static boolean writeHidden(ServletRenderingContext ctx, List<UINode> hidden, boolean first)
    throws IOException
  {
    if (first)
      for (UINode h : hidden) h.render(ctx);
    return false;
  }

  private static String formatValue(ServletRenderingContext ctx, DataObjectList formats, int c, String key)
  {
    if (formats == null || c >= formats.getLength() || formats.getItem(c) == null) return null;
    Object v = formats.getItem(c).selectValue(ctx, key);
    return (v == null) ? null : v.toString();
  }

  private int getBlockSize(ServletRenderingContext ctx) { return integer(ctx, "blockSize", 0); }

  /** Previous / next links and the range shown. */
  private void renderNavigation(ServletRenderingContext ctx, int rows) throws IOException
  {
    int block = getBlockSize(ctx);
    if (block <= 0) return;
    int value = Math.max(1, integer(ctx, "value", 1));
    int max = integer(ctx, "maxValue", -1);
    String size = String.valueOf(block);
    ctx.write("<span class=\"uixTableNav\">");
    if (value > 1)
    {
      writeEventLink(ctx, "goto", String.valueOf(Math.max(1, value - block)), "size", size, "Previous");
      ctx.write(" ");
    }
    if (rows > 0)
      ctx.writeText(value + "-" + (value + rows - 1) + (max > 0 ? " of " + max : ""));
    if (max > 0 ? value + block <= max : rows == block)
    {
      ctx.write(" ");
      writeEventLink(ctx, "goto", String.valueOf(value + block), "size", size, "Next");
    }
    ctx.write("</span>");
  }

  /** A link sending event, source (this table), value and one more parameter. */
  void writeEventLink(ServletRenderingContext ctx, String event, String value, String key, String keyValue,
                      String text) throws IOException
  {
    String source = getTableName(ctx);
    ctx.write("<a class=\"OraLinkText\"");
    if (bool(ctx, "formSubmitted", false))
    {
      StringBuilder js = new StringBuilder("return _uixSubmitEvent(this,{event:");
      js.append(js(event)).append(",source:").append(js(source)).append(",value:").append(js(value));
      if (key != null) js.append(',').append(key).append(':').append(js(keyValue));
      ctx.writeAttribute("href", "#");
      ctx.writeAttribute("onclick", js.append("})").toString());
    }
    else
    {
      StringBuilder url = new StringBuilder(baseURL(ctx));
      url.append(url.indexOf("?") < 0 ? '?' : '&');
      url.append("event=").append(enc(event)).append("&source=").append(enc(source))
         .append("&value=").append(enc(value));
      if (key != null) url.append('&').append(key).append('=').append(enc(keyValue));
      ctx.writeAttribute("href", url.toString());
    }
    ctx.write(">");
    ctx.writeText(text);
    ctx.write("</a>");
  }

  /** The destination, or the current page with its query less the event parameters. */
  private String baseURL(ServletRenderingContext ctx) throws IOException
  {
    String dest = str(ctx, "destination");
    if (dest != null && dest.length() > 0) return dest;
    HttpServletRequest req = ctx.getServletRequest();
    StringBuilder url = new StringBuilder(req.getRequestURI());
    String query = req.getQueryString();
    if (query != null)
    {
      char sep = '?';
      for (String p : query.split("&"))
      {
        String k = p.contains("=") ? p.substring(0, p.indexOf('=')) : p;
        if (p.length() == 0 || k.equals("event") || k.equals("source") || k.equals("value") ||
            k.equals("size") || k.equals("state"))
          continue;
        url.append(sep).append(p);
        sep = '&';
      }
    }
    return url.toString();
  }

  private static String enc(String s) throws IOException
  {
    return URLEncoder.encode(s == null ? "" : s, "UTF-8");
  }

  private static String js(String s)
  {
    return oracle.cabo.ui.action.FirePartialAction.js(s);
  }
}
