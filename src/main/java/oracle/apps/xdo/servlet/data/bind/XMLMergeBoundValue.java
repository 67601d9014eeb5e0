package oracle.apps.xdo.servlet.data.bind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.util.XPathUtil;

import org.xml.sax.InputSource;

/**
 * Builds XML from literal text and XPath selections
 * applied to XML held in context variables.
 */
public class XMLMergeBoundValue implements BoundValue
{
  /*
   * Internal representation of parsed string template.
   * Note the {m_isXPath} and {m_parsedStrings} have the same number of elements.
   */
  protected boolean[] m_isXPath;
  /**
   * An XPath entry holds the variable name joined with its path: "<?${LIST}/ROW/EMP?>" is stored
   * as "LIST/ROW/EMP".
   */
  protected String[]  m_parsedStrings;

  /**
   * @param instruction the instrution string,
   * composed of xml strings (to be kept as it is) and variable strings
   * which are in the form of XPath:
   * <pre>
   * "<?${LIST}/ROW/EMP?><?${LIST}/ROW/DEPT?>"
   * </pre> 
   */
  public XMLMergeBoundValue(String instruction) throws DataException
  {
    parseInstruction(instruction);
  }

  public Object getValue(ReportRequest request, ReportContext ctx, 
                         int requestedType)
  throws DataException
  {
    // Types 30 and 31 both return the merged XML string.
    if(requestedType == 30 ||
       requestedType == 31)
    {
      return getXML(request, ctx);
    }
    else {
      throw new DataException("Requested data type does not match with existing data type");
    }
  }

  /**
   * retrive the value using the XPathUtil and XPaths
   */
  private String getXML(ReportRequest request, ReportContext ctx)
  throws DataException
  {
    if( m_parsedStrings != null)
    {
      StringBuffer sb = new StringBuffer();
      for(int i=0; i< m_parsedStrings.length; i++)
      {
        if(m_isXPath[i])
        {
          String str = m_parsedStrings[i];
          // Text before the first "/" is the variable name, and the rest is the XPath. Variable
          // names therefore cannot contain "/".
          int idx1 = str.indexOf("/");
          if(idx1 > 0)
          {
            String xmlStr = ctx.getString(str.substring(0, idx1), request);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            try{
              // A variable with no value contributes nothing to the merged XML.
              if(xmlStr!= null)
              {
                // The variable's XML is encoded as UTF-8 bytes for the parser.
                XPathUtil.getXMLByXPath(new InputSource(new ByteArrayInputStream(xmlStr.getBytes("UTF-8"))),
                                  str.substring(idx1), bout);
                sb.append(bout.toString());
              }
            } catch(Exception e) {
              // Any parse or XPath failure surfaces as a DataException.
              throw new DataException(e);
            } finally {
              try{
                // NOTE: no need to close in ByteArrayOutputStream
                bout.close();
              } catch(IOException e) {}
            }
          }
          else
          {
            // no path: the whole variable value is used
            String xmlStr = ctx.getString(idx1 < 0 ? str : str.substring(0, idx1), request);
            if(xmlStr != null)
            {
              sb.append(xmlStr);
            }
          }
        }
        else
        {
          sb.append(m_parsedStrings[i]);
        }
      }
      return sb.toString();
    }
    // A null instruction gives null rather than "".
    return null;
  }

  /**
   * examples:
   * xx<?${ROOT}/xxx/xxx?>xx<?${ROOT}/xxx?>
   * <?${ROOT}?>
   * <?${ROOT}/xxxx/xx?>
   */
  private void parseInstruction(String s) throws DataException
  {
    if(s == null)
    {
      return;
    }
    int index1 = 0;
    int index2 = 0;
    int last_index = 0;
    Vector isXPathList = new Vector();
    Vector list = new Vector();

    // A "<?" with no following "?>" ends parsing, and the rest is kept as literal text.
    while ((index1 = s.indexOf("<?", last_index)) != -1)
    {
      index2 = s.indexOf("?>", index1);
      if (index2 > index1)
      {
        String xpath = s.substring(index1 + "<?".length(), index2).trim();
        int idx1 = xpath.indexOf("}");
        // Every "<?...?>" must start with ${ and contain "}". Any other processing instruction,
        // such as "<?xml ...?>", throws.
        if (xpath.startsWith("${") && idx1 >= 0) {
          String varName = xpath.substring("${".length(), idx1);
          String path = xpath.substring(idx1+"}".length()).trim();
          // The path after "}" must be empty or start with "/", so "${A}x" throws.
          if (path.length() > 0 && path.charAt(0) != '/') {
            throw new DataException("Illegal XPath expression: "+xpath);
          } else {
            String modXPath = varName + path;
            isXPathList.addElement(new Boolean(false));
            list.addElement(s.substring(last_index, index1));
            isXPathList.addElement(new Boolean(true));
            list.addElement(modXPath);
          }
        } else {
          throw new DataException("Illegal XPath expression: "+xpath);
        }
        // Resume scanning after the closing "?>".
        last_index = index2 + "?>".length();
      }
      else
      {
        // unterminated instruction: keep the rest as literal text
        break;
      }
    }
    // A trailing literal is always added, keeping both arrays the same length and non-empty.
    isXPathList.addElement(new Boolean(false));
    list.addElement(s.substring(last_index));
    
    m_isXPath = new boolean[isXPathList.size()];
    for(int i=0; i<m_isXPath.length; i++)
    {
      m_isXPath[i] = ((Boolean)isXPathList.get(i)).booleanValue();
    }
    m_parsedStrings = (String[])list.toArray(new String[0]);
  }

}
