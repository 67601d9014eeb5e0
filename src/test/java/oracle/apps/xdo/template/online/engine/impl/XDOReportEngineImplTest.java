/*
 * Gets an XDOReportEngine from OnlineReportProcessor and has it generate stylesheets for a
 * crosstab, a chart, filtered tables and a pivot table. Most tests then run the stylesheet with
 * XSLProcessor over a small row set and look for expected markup or text. The pivot table is
 * turned into HTML directly, and a last test checks XDOUtil.compareDoms. Every test takes a fresh
 * engine from its own report context. The transform helper parses the data and applies the
 * generated stylesheet.
 */
package oracle.apps.xdo.template.online.engine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Pattern;

import oracle.apps.xdo.template.OnlineReportProcessor;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.engine.util.XDOUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLProcessor;

import org.junit.Test;

public class XDOReportEngineImplTest {

    /** The crosstab stylesheet the engine generates (XSLT 2.0 grouping, an extension function) sums the data per cell. */
    @Test
    public void generatedCrosstabStylesheetSumsPerRowAndColumn() throws Exception {
        OnlineReportProcessor processor = OnlineReportProcessor.instance();
        XDOReportEngine engine = processor.createReportEngine(processor.createReportContext("Crosstab", 833));
        // As the assertion shows, the first array (YEAR) gives the column headers and the second
        // (REGION) the row headers, with AMOUNT summed per cell.
        XMLDocument xsl = engine.generateXSL(new String[] {"/ROWSET/ROW/YEAR"}, new String[] {"/ROWSET/ROW/REGION"},
                                             "/ROWSET/ROW/AMOUNT", "sum", null);
        String result = transform(xsl, "<ROWSET>"
                                  + "<ROW><REGION>West</REGION><YEAR>2023</YEAR><AMOUNT>7</AMOUNT></ROW>"
                                  + "<ROW><REGION>East</REGION><YEAR>2024</YEAR><AMOUNT>5</AMOUNT></ROW>"
                                  + "<ROW><REGION>East</REGION><YEAR>2023</YEAR><AMOUNT>10</AMOUNT></ROW>"
                                  + "<ROW><REGION>East</REGION><YEAR>2023</YEAR><AMOUNT>1</AMOUNT></ROW>"
                                  + "</ROWSET>");
        // East 2023 is 10 + 1 = 11 and East 2024 is 5. West has no 2024 row, so its cell is 0.
        // West's row comes first in the data but East is listed first, so headers come out sorted
        // rather than in data order.
        assertTrue(result, result.contains("<colheader title=\"2023\"/><colheader title=\"2024\"/>"
                                       + "<rowheader title=\"East\"><data>11</data><data>5</data></rowheader>"
                                       + "<rowheader title=\"West\"><data>7</data><data>0</data></rowheader>"));
    }

    /** A chart element as the layout builder writes it becomes a stylesheet giving the chart XML: one label and one sum per group. */
    @Test
    public void chartOfTheBuildersShapeLabelsAndSumsEachGroupOnce() throws Exception {
        OnlineReportProcessor processor = OnlineReportProcessor.instance();
        XDOReportEngine engine = processor.createReportEngine(processor.createReportContext("Chart", 2));
        XMLDocument xsl = engine.transformChart(new ByteArrayInputStream(("<Chart><Property key=\"chartGType\" value=\"vbar\"/>"
            + "<Graph><LocalGridData><RowLabels><repeatWith group=\"true\" select=\"/ROWSET/ROW\"><binding select=\"/ROWSET/ROW/REGION\"/>"
            + "</repeatWith></RowLabels><DataValues><RowData><binding select=\"/ROWSET/ROW/AMOUNT\" formula=\"sum\"/></RowData>"
            + "</DataValues></LocalGridData></Graph></Chart>").getBytes("UTF-8")));
        // East appears twice (10 and 5) and West once (7). The assertion needs a single East label
        // with 15, not one label per row.
        String result = transform(xsl, "<ROWSET><ROW><REGION>East</REGION><AMOUNT>10</AMOUNT></ROW>"
                                  + "<ROW><REGION>West</REGION><AMOUNT>7</AMOUNT></ROW>"
                                  + "<ROW><REGION>East</REGION><AMOUNT>5</AMOUNT></ROW></ROWSET>");
        assertTrue(result, result.contains("<RowLabels><Label>East</Label><Label>West</Label></RowLabels>"
                                       + "<DataValues><RowData><Cell>15</Cell></RowData><RowData><Cell>7</Cell></RowData></DataValues>"));
    }

    /** A table's text filter (equal, between, less) on a value holding an apostrophe (O'Hare) keeps the rows it selects. */
    @Test
    public void tableFilterOnValueWithApostropheKeepsItsRows() throws Exception {
        // Each entry is spliced into the operator attribute: it closes the attribute and then
        // supplies the Value children, so one design template serves all three operators.
        String[] filters = {"equal\"><Value>O'Hare</Value>", "between\"><Value>N</Value><Value>O'Hare</Value>",
                            "less\"><Value>O'Hare</Value>"};
        // Equal keeps only O'Hare. Between N and O'Hare keeps O'Hare and North, since North sorts
        // between them. Less than O'Hare keeps North and East. Kept rows stay in data order.
        String[] rows = {"Region Amount O'Hare 10", "Region Amount O'Hare 10 North 20", "Region Amount North 20 East 5"};
        for (int i = 0; i < filters.length; i++) {
            OnlineReportProcessor processor = OnlineReportProcessor.instance();
            XDOReportEngine engine = processor.createReportEngine(processor.createReportContext("Report"));
            String data = "<DATA><ROW><REGION>O'Hare</REGION><AMT>10</AMT></ROW><ROW><REGION>North</REGION><AMT>20</AMT></ROW>"
                          + "<ROW><REGION>East</REGION><AMT>5</AMT></ROW></DATA>";
            // The DataType marks REGION as text, so each filter compares strings.
            XMLDocument xsl = engine.convertXmlDesignToXslfo(new ByteArrayInputStream(("<Report xptformat=\"1.0\">"
                + "<DataType node=\"/DATA/ROW/REGION\" type=\"text\"/><Page><Body><Table select=\"/DATA/ROW\"><Filters>"
                + "<Filter column=\"/DATA/ROW/REGION\" operator=\"" + filters[i] + "</Filter></Filters>"
                + "<Column><HeaderCell>Region</HeaderCell><ColumnCell><Field>/DATA/ROW/REGION</Field></ColumnCell></Column>"
                + "<Column><HeaderCell>Amount</HeaderCell><ColumnCell><Field>/DATA/ROW/AMT</Field></ColumnCell></Column>"
                + "</Table></Body></Page></Report>").getBytes("UTF-8")), new ByteArrayInputStream(data.getBytes("UTF-8")));
            // Strips every tag, drops the default title text and collapses whitespace, so only
            // header and cell values remain, separated by single spaces.
            String text = transform(xsl, data).replaceAll("<[^>]*>", " ").replace("Sample Report", "").trim().replaceAll("\\s+", " ");
            assertEquals(rows[i], text);
        }
    }

    /** A pivot table of one row level and two column levels, shown as HTML, styles the subtotal of its outer column level. */
    @Test
    public void pivotTableWithMoreColumnLevelsThanRowLevelsStylesItsColumnSubtotals() throws Exception {
        // One row level (REGION) against two column levels (YEAR, then QUARTER). Only the outer
        // YEAR level asks for a subtotal after it and a red subtotal label.
        String design = "<Crosstab id=\"ct\"><Row>" + level("RowLabels", "REGION", "") + "</Row><Column>"
            + level("ColLabels", "YEAR", "<Property key=\"subtotal\" value=\"after\"/><Property key=\"subtotal-label-color\" value=\"#FF0000\"/>")
            + level("ColLabels", "QUARTER", "") + "</Column><DataValues><RowData><Field>/ROWSET/ROW/AMOUNT</Field>"
            + "<Property key=\"formula\" value=\"sum\"/></RowData></DataValues></Crosstab>";
        DOMParser parser = new DOMParser();
        parser.parse(new StringReader("<ROWSET><ROW><REGION>East</REGION><YEAR>2023</YEAR><QUARTER>Q1</QUARTER><AMOUNT>7</AMOUNT></ROW>"
                                      + "<ROW><REGION>West</REGION><YEAR>2024</YEAR><QUARTER>Q2</QUARTER><AMOUNT>5</AMOUNT></ROW></ROWSET>"));
        OnlineReportProcessor processor = OnlineReportProcessor.instance();
        XDOReportEngine engine = processor.createReportEngine(processor.createReportContext("Crosstab"));
        StringWriter html = new StringWriter();
        // Unlike the other tests, the engine itself applies the design to the parsed data here,
        // and the printed result is the HTML.
        engine.transformCrosstab(new ByteArrayInputStream(design.getBytes("UTF-8")), parser.getDocument()).print(html);
        String result = html.toString();
        assertTrue(result, result.contains("<td class=\"CT1\""));
        // The color must appear inside a CSS rule for the CT1 class that the subtotal cell uses,
        // not anywhere else in the page.
        assertTrue(result, Pattern.compile("\\.Tct \\.CT1\\{[^}]*color: #FF0000;").matcher(result).find());
    }

    /** A level of a pivot table's rows or columns grouping the rows by field, with the properties props. */
    private static String level(String tag, String field, String props) {
        // The given properties come before the width property, and every level groups /ROWSET/ROW
        // by the named field.
        return "<" + tag + ">" + props + "<Property key=\"width\" value=\"100px\"/><repeatWith group=\"true\" select=\"/ROWSET/ROW\">"
            + "<binding select=\"/ROWSET/ROW/" + field + "\"/></repeatWith></" + tag + ">";
    }

    /** The output of the stylesheet xsl applied to the document data. */
    private static String transform(XMLDocument xsl, String data) throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new StringReader(data));
        XSLProcessor xslt = new XSLProcessor();
        StringWriter out = new StringWriter();
        // The compiled stylesheet is applied to the parsed data, and the resulting document is
        // printed into the returned string.
        xslt.processXSL(xslt.newXSLStylesheet(xsl), parser.getDocument()).print(out);
        return out.toString();
    }

    /** Two trees whose elements each hold one child of a different name differ. */
    @Test
    public void treesWithDifferentOnlyChildrenCompareUnequal() throws Exception {
        // Both roots are named a and each has one child; only the child names (b and c) differ, so
        // compareDoms must report them unequal.
        assertFalse(XDOUtil.compareDoms(XDOUtil.parse(new ByteArrayInputStream("<a><b/></a>".getBytes("UTF-8"))),
                                        XDOUtil.parse(new ByteArrayInputStream("<a><c/></a>".getBytes("UTF-8")))));
    }
}
