/*
 * Builds .xls workbooks with Apache POI, starting from the template when it is a binary .xls file
 * and from a blank workbook otherwise. embedServiceTemplateData parses the XML data, flattens it
 * into maps from column name to value, and writes them under a header row on a newly made "Data"
 * sheet. embedServiceTemplateAPI writes server settings and request parameters as name/value rows
 * on a hidden "XDO_API" sheet. Both drop an existing sheet of the same name first and write the
 * whole workbook to the caller's stream, then flush it.
 */
package oracle.apps.xdo.service.excel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.excel.util.ExcelUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Excel (.xls) workbooks made from an Excel template with Apache POI: the report data as a sheet
 * "Data", or the service settings as a hidden sheet "XDO_API". This is the plainest working
 * behaviour: the template's own sheets are kept when it is an .xls workbook, and no macro or
 * add-in is written. Data rows follow the flattening rule: a record is an element whose child
 * elements all hold text only; its row is the text-only children of its ancestors, outermost
 * first, then its own.
 */
public class ExcelServiceTemplate
{
  public static final String DATA_SHEET = "Data";
  public static final String API_SHEET = "XDO_API";

  public static void embedServiceTemplateData(int type, String templatePath, InputStream xml, OutputStream out,
                                              Properties cfg) throws Exception
  {
    HSSFWorkbook wb = workbook(type, templatePath);
    int old = wb.getSheetIndex(DATA_SHEET);
    // POI's createSheet rejects a duplicate name, so an existing Data sheet is removed and the new
    // one replaces it.
    if (old >= 0)
      wb.removeSheetAt(old);
    Sheet sheet = wb.createSheet(DATA_SHEET);
    List columns = new ArrayList();
    List rows = new ArrayList();
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // This parser feature stops loading of an external DTD, so parsing does not fetch the file a
    // DOCTYPE names.
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    // Flattening starts from an empty inherited map, and columns collects names in first-seen
    // order.
    flatten(dbf.newDocumentBuilder().parse(xml).getDocumentElement(), new LinkedHashMap(), columns, rows);
    // Row 0 holds the column names and the records fill the rows from 1 on.
    Row header = sheet.createRow(0);
    for (int c = 0; c < columns.size(); c++)
      header.createCell(c).setCellValue((String) columns.get(c));
    for (int r = 0; r < rows.size(); r++)
    {
      Map values = (Map) rows.get(r);
      Row row = sheet.createRow(r + 1);
      for (int c = 0; c < columns.size(); c++)
      {
        String v = (String) values.get(columns.get(c));
        // A record without a given column gets an empty text cell.
        if (v == null)
          v = "";
        // Short numeric text is stored as a number: "-12.50" gives -12.5 and "007" gives 7.0. Text
        // such as "1e5" or "12.", and text of 16 or more characters such as a long digit-only
        // identifier, stays as text.
        if (v.matches("-?\\d+(\\.\\d+)?") && v.length() < 16)
          row.createCell(c).setCellValue(Double.parseDouble(v));
        else
          row.createCell(c).setCellValue(v);
      }
    }
    wb.write(out);
    out.flush();
  }

  public static void embedServiceTemplateData(String templatePath, InputStream xml, OutputStream out,
                                              String tmpDir, Properties cfg) throws Exception
  {
    // The template's type is read from its first bytes before the workbook is built.
    embedServiceTemplateData(ExcelUtil.getFileType(templatePath), templatePath, xml, out, cfg);
  }

  public static void embedServiceTemplateAPI(String templatePath, OutputStream out, String scheme,
                                             String serverName, String serverPort, String reportPath,
                                             String user, String password, String locale, String tmpDir,
                                             String serviceClass, Map params) throws Exception
  {
    HSSFWorkbook wb = workbook(ExcelUtil.getFileType(templatePath), templatePath);
    int old = wb.getSheetIndex(API_SHEET);
    if (old >= 0)
      wb.removeSheetAt(old);
    // If the template had no other sheet, "Sheet1" is added so that the hidden sheet is not the
    // only sheet.
    if (wb.getNumberOfSheets() == 0)
      wb.createSheet("Sheet1");
    Sheet sheet = wb.createSheet(API_SHEET);
    String[][] settings = {
      { "scheme", scheme }, { "server", serverName }, { "port", serverPort }, { "report", reportPath },
      { "user", user }, { "password", password }, { "locale", locale }, { "service", serviceClass } };
    // The eight settings fill rows 0 to 7 in fixed order, and the parameters follow from row 8.
    int r = 0;
    for (int i = 0; i < settings.length; i++)
      pair(sheet, r++, settings[i][0], settings[i][1]);
    if (params != null)
      for (Iterator it = params.entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry e = (Map.Entry) it.next();
        Object v = e.getValue();
        // A multi-valued parameter is joined with commas, so {"a","b"} becomes "a,b".
        if (v instanceof String[])
          v = String.join(",", (String[]) v);
        pair(sheet, r++, "param." + e.getKey(), v == null ? null : v.toString());
      }
    wb.setSheetHidden(wb.getSheetIndex(API_SHEET), true);
    wb.write(out);
    out.flush();
  }

  private static void pair(Sheet sheet, int r, String name, String value)
  {
    Row row = sheet.createRow(r);
    row.createCell(0).setCellValue(name);
    row.createCell(1).setCellValue(value == null ? "" : value);
  }

  /** The template when it is an .xls workbook, else a new workbook. */
  private static HSSFWorkbook workbook(int type, String templatePath) throws Exception
  {
    // A null path or any type other than binary .xls gives a blank workbook.
    if (type != ExcelUtil.TYPE_XLS || templatePath == null)
      return new HSSFWorkbook();
    InputStream in = new FileInputStream(templatePath);
    try
    {
      return new HSSFWorkbook(in);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Text, comment and other non-element children are ignored, so an empty element also counts as
   * text-only.
   */
  private static boolean textOnly(Element e)
  {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        return false;
    return true;
  }

  /** Adds the records under e to rows (column name to value), their column names to columns. */
  public static void flatten(Element e, Map inherited, List columns, List rows)
  {
    // For <R><D>10</D><E><N>A</N></E><E><N>B</N></E></R>, R is not a record because E has element
    // children. Its map becomes {D=10}, and each child is visited. D has no element children, so
    // it adds nothing. Each E is a record, giving rows {D=10,N=A} and {D=10,N=B} with columns D
    // and N.
    List children = new ArrayList();
    boolean allText = true;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
      {
        children.add(n);
        allText &= textOnly((Element) n);
      }
    // A leaf element adds no row of its own, because its text was already taken by its parent.
    if (children.isEmpty())
      return;
    // Each element works on a copy, so sibling subtrees do not see each other's values.
    Map mine = new LinkedHashMap(inherited);
    for (int i = 0; i < children.size(); i++)
    {
      Element c = (Element) children.get(i);
      if (textOnly(c))
      {
        String name = c.getLocalName() != null ? c.getLocalName() : c.getNodeName();
        // A repeated name overwrites the earlier or inherited value, and the LinkedHashMap keeps
        // that name's first position.
        mine.put(name, c.getTextContent().trim());
      }
    }
    if (allText)
    {
      for (Iterator it = mine.keySet().iterator(); it.hasNext(); )
      {
        Object k = it.next();
        if (!columns.contains(k))
          columns.add(k);
      }
      rows.add(mine);
      return;
    }
    for (int i = 0; i < children.size(); i++)
      flatten((Element) children.get(i), mine, columns, rows);
  }
}
