package oracle.apps.xdo.service.report.disco;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.util.HashTable;
import oracle.apps.xdo.service.report.saw.SawXMLUtil;
import oracle.apps.xdo.servlet.util.XMLUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that converts XML from Discoverer plus into data format
 * expected by the XDO processor.  Discoverer returns data that has the column
 * labels in the data instead of the element name.  This class replaces the
 * actual element names with the label values.  In some cases, this may require
 * the element (column) names to be renamed with a prefix from "_".  In those
 * cases we use XDO's internal utilities to convert the label into a valid
 * XML element name.
 * The actual column names are not known until after the first row.
 *
 */
public class DiscoDataMassager extends DefaultHandler {

    /** Writer receiving the converted XML data **/
    protected OutputStreamWriter mOutput;

    /** Buffer for holding the current row **/
    protected StringBuffer mCurrentRow;

    /** Buffer for holding the current text being collected **/
    protected StringBuffer mCurrentText;

    /** Are we inside a row element **/
    protected boolean mInsideRow;

    /** Is this the first row, we need to calculate column names from first row **/
    protected boolean mFirstRow;
    
    /** Current element we're collecting characters for **/
    protected String mCurrentTag;

    /** List of labels encountered on first row **/
    protected Vector mLabels = new Vector();
    
    /** Labels of the columns of the current row, each made unique **/
    protected Vector mRowLabels;

    /** Element (column names) for the different labels **/
    protected HashTable mElementNames = new HashTable();
    
    /** Number of rows processed **/
    protected int mTotalRows;


    /**
     * Writes the XML declaration and the opening ROWSET at once; endData must be called to close
     * it.
     */
    public DiscoDataMassager(OutputStream out)
        throws Exception {
        mCurrentRow = null;
        mCurrentText = null;
        mInsideRow = false;
        mFirstRow = true;
        mCurrentTag = null;
        
        // Initialize internal structures
        //
        mOutput = new OutputStreamWriter(out, "UTF-8");
        mOutput.write("<?xml version='1.0' encoding='UTF-8'?>\n");
        mOutput.write("<ROWSET>");
    } // DiscoDataMassager initialization
    
    /**
     * Closes the rowset and flushes the output.
     */
    public void endData() {
        // Flushes but does not close the writer; IO errors are logged, not thrown.
        try {
            mOutput.write("</ROWSET>");
            mOutput.flush();

            Logger.log("Total rows retrieved from Discoverer: " + mTotalRows, 1);

        } catch (IOException ie) {
            Logger.log(ie, 4);
        }
    } // endData


    public void startElement(String namespaceURI,
                             String lName,
                             String qName,
                             Attributes attrs) throws SAXException {

        try {
            mCurrentText = null;
            if (lName.equals("ROW")) {
                mOutput.write("<ROW>");
                mInsideRow = true;
                mCurrentRow = new StringBuffer();
                mRowLabels = new Vector();
            } else if (mInsideRow) {
                String label = attrs.getValue("label");
                if (label == null || label.equals("")) {
                    label = lName; // use elem name if no label specified
                }
                // A label repeated within a row gets "_" prefixes, so each column keeps its own name
                while (mRowLabels.contains(label)) {
                    label = "_" + label;
                }
                mRowLabels.addElement(label);
                // First-row tags use the raw label, marked by a leading space, for now;
                // escapeLabels rewrites them once the row ends. Later rows use the mapped names.
                if (mFirstRow) {
                    mLabels.addElement(label);
                    mCurrentTag = " " + label;
                }
                else {
                    mCurrentTag = (String)mElementNames.get(label);
                }
                mCurrentRow.append("<");
                mCurrentRow.append(mCurrentTag);
                mCurrentRow.append(">");
            }
        } catch (IOException ie) {
            // IO errors are logged and parsing continues.
            Logger.log(ie, 4);
        }

    } // startElement

    public void endElement(String namespaceURI,
                           String lName,
                           String qName) throws SAXException {

        try {
            // Rows are buffered and written only at their end tag so first-row tag names can still
            // be rewritten.
            if (lName.equals("ROW")) {
                if (mFirstRow) {
                    // column names are known once the first row is complete
                    escapeLabels();
                }
                mOutput.write(mCurrentRow.toString());
                mOutput.write("</ROW>");
                mTotalRows++;
                mInsideRow = false;
                mFirstRow = false;
            } else if (mInsideRow) {
                // Text is flushed only here; SAX may deliver one value in several characters
                // calls, which accumulate.
                if (mCurrentText != null) {
                    mCurrentRow.append(mCurrentText.toString());
                }
                mCurrentRow.append("</");
                mCurrentRow.append(mCurrentTag);
                mCurrentRow.append(">");
            }
            // Reset so text outside a column is not carried into the next one.
            mCurrentText = null;

        } catch (IOException ie) {
            Logger.log(ie, 4);
        }
    } // endElement


    public void characters(char[] ch, int start, int length)
        throws SAXException {

        if (mCurrentText == null) {
            mCurrentText = new StringBuffer();
        }

        StringBuffer unescaped = new StringBuffer();
        unescaped.append(ch, start, length);
        // Each chunk is escaped before buffering because it is emitted as element content.
        mCurrentText.append(XMLUtils.escapeXML(unescaped.toString()));
    }

    private void escapeLabels() {

        // Sorting makes collision renaming independent of column order.
        String[] labels = (String[])mLabels.toArray(new String[0]);
        Arrays.sort(labels);

        HashTable seenValues = new HashTable(labels.length);        
        
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            String xmlLabel = SawXMLUtil.getXMLColumnName(labels[i]);
            // Names that convert to the same value get "_" prefixes until unique, e.g. a second
            // "A" becomes "_A".
            while (seenValues.get(xmlLabel) != null) {
                xmlLabel = "_" + xmlLabel;
            }
            // The mark finds the raw tag, never one already renamed to the same text; the delete
            // spans the label, mark and brackets, e.g. "Net Sales" removes 12 characters, or 13
            // for the closing tag.
            int idx = mCurrentRow.indexOf("< " + label + ">");
            mCurrentRow.delete(idx, idx+label.length()+3);
            mCurrentRow.insert(idx, "<" + xmlLabel + ">");
            idx = mCurrentRow.indexOf("</ " + label + ">");
            mCurrentRow.delete(idx, idx+label.length()+4);
            mCurrentRow.insert(idx, "</" + xmlLabel + ">");
            seenValues.put(xmlLabel, xmlLabel);
            // Maps each original label to its final name for all rows after the first.
            mElementNames.put(label, xmlLabel);
        }
    } // escapeLabels
    
} // DiscoDataMassager
