package oracle.apps.xdo.servlet.data.bind;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.ScalableBoundValue;
import oracle.apps.xdo.servlet.util.XPathUtil;

import org.xml.sax.InputSource;

/**
 * A ConcatenateBoundValue concatenates literal text with the results of XPath
 * expressions evaluated against data sets, to provide values for data binding.
 *
 *
 */
public class ConcatenateBoundValue implements ScalableBoundValue
{
  /**
   * Parallel to m_parsedStrings: true marks an XPath entry, false a literal. Both arrays stay null
   * when the instruction is null, so nothing is written and getValue returns an empty string.
   */
  protected boolean[] m_isXPath;
  protected String[] m_parsedStrings;
  /**
   * Holds one data set id for each XPath entry, in the order the XPath entries appear.
   */
  protected String[] m_dataSetIds;
  private boolean m_rowTagChange;

  /**
   * Creates a ConcatenateBoundValue.
   *
   * @param instruction concatenation instruction
   * @param changeRowTag flag to chane row tags for XPath
   * @throws DataException thrown when the instruction is wrong
   */
  public ConcatenateBoundValue(String instruction, boolean changeRowTag) throws DataException
  {
    parseInstruction(instruction);

    m_rowTagChange = changeRowTag;
  }

  /**
   * Obtains a value from a bound value. This value can be anything as
   * specified by the data type.
   *
   * @param request the report request
   * @param ctx the report context
   * @param type the requested type
   * @return the value
   * @throws DataException thrown if this bound value fails
   */
  public Object getValue(ReportRequest request, ReportContext ctx, int type) throws DataException
  {
    // Only types 30 and 31 are served, and both yield the same UTF-8 string.
    if (type != 30 && type != 31)
    {
      throw new DataException("Requested data type does not match with existing data type");
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();

    process(request, ctx, out);
    try
    {
      return out.toString("UTF-8");
    }
    catch (UnsupportedEncodingException usee)
    {
      throw new DataException(usee);
    }
  }

  /**
   * Parse the instruction and create member variables.
   *
   * @param s concatenation instruction
   * @throws DataException thrown when the instruction is wrong
   */
  private void parseInstruction(String s) throws DataException
  {
    if (s == null)
    {
      return;
    }

    // Worked example: "a<?${ds1} /x?>b" gives parts ["a", "/x", "b"], flags [false, true, false]
    // and ids ["ds1"]. Each tag adds a literal and then an XPath, and one literal follows the
    // loop, so the parts always end with a literal.
    int index1 = 0;
    int index2 = 0;
    int fromIndex = 0;
    Vector isXPath = new Vector();
    Vector list = new Vector();
    ArrayList dataSetIds = new ArrayList(5);

    while ((index1 = s.indexOf("<?", fromIndex)) != -1)
    {
      index2 = s.indexOf("?>", index1);

      // an unterminated instruction ends the parsing
      if (index2 < 0)
      {
        break;
      }

      if (index2 > index1)
      {
        String xpath = s.substring(index1 + "<?".length(), index2).trim();
        int endIndex = xpath.indexOf("}");

        // The tag body must start with "${" and contain "}". For example, "<?ds1 /x?>" is
        // rejected.
        if (!xpath.startsWith("${") || endIndex < 0)
        {
          throw new DataException("Invalid concatenation expression: " + xpath);
        }

        String varName = xpath.substring("${".length(), endIndex);
        // Whatever follows "}", trimmed, is the XPath, and it may be empty.
        String rest = xpath.substring(endIndex + "}".length()).trim();

        isXPath.addElement(new Boolean(false));
        list.addElement(s.substring(fromIndex, index1));
        isXPath.addElement(new Boolean(true));
        dataSetIds.add(varName);
        list.addElement(rest);
      }

      // Parsing resumes after "?>", so the next literal starts just past the tag.
      fromIndex = index2 + "?>".length();
    }

    isXPath.addElement(new Boolean(false));
    // After an unterminated "<?", this last literal still contains that "<?" as plain text.
    list.addElement(s.substring(fromIndex));

    // convert vectors to array variables
    m_isXPath = new boolean[isXPath.size()];

    for (int i = 0; i < m_isXPath.length; i++)
    {
      m_isXPath[i] = ((Boolean)isXPath.get(i)).booleanValue();
    }

    m_parsedStrings = (String[])list.toArray(new String[0]);
    m_dataSetIds = (String[])dataSetIds.toArray(new String[0]);
  }

  /**
   * Writes the literal parts and the XPath results of the referenced data sets
   * to the output stream.
   */
  private void process(ReportRequest request, ReportContext ctx, OutputStream out) throws DataException
  {
    if (m_parsedStrings != null)
    {
      int count = 0;
      for (int i = 0; i < m_parsedStrings.length; i++)
      {
        // count walks m_dataSetIds in step with the XPath entries. The arrays line up because
        // parseInstruction adds to both together.
        if (m_isXPath[i])
        {
          String xpath = m_parsedStrings[i];
          String dataSetId = m_dataSetIds[count];
          count++;
          File tempFile = null;
          FileOutputStream tempOut = null;
          FileInputStream tempIn = null;

          try
          {
            tempFile = TemporaryStorage.getFile();
            // If no temporary file is available, this XPath part writes nothing and raises no
            // error.
            if (tempFile != null)
            {
              tempOut = new FileOutputStream(tempFile);

              // The attribute is set or removed before every fetch, so getDataSet always sees this
              // instance's flag rather than one left on the request earlier.
              if (m_rowTagChange)
              {
                request.setAttribute("_xrowtagchange", "true");
              }
              else
              {
                request.removeAttribute("_xrowtagchange");
              }

              ctx.getDataSet(dataSetId, request, tempOut);
              // The file is closed before being reopened for reading so that all written data is
              // in it. The second close in finally is then harmless.
              tempOut.close();
              tempIn = new FileInputStream(tempFile);
              XPathUtil.getXMLByXPath(new InputSource(tempIn), xpath, out);
            }
          }
          catch (Exception e)
          {
            throw new DataException(e);
          }
          finally
          {
            if (tempOut != null)
            {
              try
              {
                tempOut.close();
              }
              catch (IOException ioe)
              {
              }
            }

            if (tempIn != null)
            {
              try
              {
                tempIn.close();
              }
              catch (IOException ioe)
              {
              }
            }

            // The temporary file is released even when the fetch or the XPath evaluation fails.
            TemporaryStorage.close(tempFile);
          }
        }
        else
        {
          try
          {
            out.write(m_parsedStrings[i].getBytes("UTF-8"));
          }
          catch (IOException ie)
          {
            // A failed literal write is logged and stops the output with an error.
            Logger.log(ie, 4);
            throw new DataException(ie);
          }
        }
      }
    }
  }

  /**
   * get xml data
   *
   * @param request request object
   * @param ctx report context
   * @param out output stream
   * @throws DataException data error
   */
  public void getXML(ReportRequest request, ReportContext ctx, OutputStream out) throws DataException
  {
    process(request, ctx, out);
  }
}
