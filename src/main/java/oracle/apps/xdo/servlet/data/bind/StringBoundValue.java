/*
 * Replaces ${name} placeholders anywhere inside a template with values from the ReportContext. The
 * constructor scans the template once into parallel arrays of literal runs and variable names.
 * getValue then either concatenates literals with resolved values, or returns the string array of
 * the first variable that resolves. A null template leaves both arrays null, so the getters return
 * "" or {""}.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.util.Vector;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;

public class StringBoundValue implements BoundValue
{
  /*
   * Internal representation of parsed string template.
   * Note the {m_isBindVar} and {m_parsedStrings} have the same number of elements.
   */
  protected boolean[] m_isBindVar;
  /**
   * Segments alternate literal, variable, literal and always end with a literal, which may be
   * empty, e.g. "${A}-${B}" gives "", A, "-", B, "".
   */
  protected String[]  m_parsedStrings;

  public StringBoundValue(String templateStr)
  {
    if(templateStr !=null)
    {
      parseString(templateStr);
    }
  }

  public Object getValue(ReportRequest request, ReportContext ctx, 
                         int requestedType)
  throws DataException
  {
    // 30: string, 32: string array
    if(requestedType == 30)
    {
      return getString(request, ctx);
    }
    else if (requestedType == 32)
    {
      return getStringArray(request, ctx);
    }
    else {
      throw new DataException("Requested data type does not match with existing data type");
    }
  }

  private String getString(ReportRequest request, ReportContext ctx)
  throws DataException
  {
    if( m_parsedStrings != null)
    {
      StringBuffer sb = new StringBuffer();
      for(int i=0; i< m_parsedStrings.length; i++)
      {
        if(m_isBindVar[i])
        {
          String varName = m_parsedStrings[i];
          String varValue = ctx.getString(varName, request);
          // An unresolved variable contributes nothing, e.g. "id=${X}" with no value for X gives
          // "id=".
          if(varValue != null)
          {
            // values are appended as they are, without quoting
            sb.append(varValue);
          }
        }
        else
        {
          sb.append(m_parsedStrings[i]);
        }
      }
      return sb.toString();
    }
    return "";
  }

  private String[] getStringArray(ReportRequest request, ReportContext ctx)
  throws DataException
  {
    if( m_parsedStrings != null)
    {
      StringBuffer sb = new StringBuffer();
      for(int i=0; i< m_parsedStrings.length; i++)
      {
        if(m_isBindVar[i])
        {
          String varName = m_parsedStrings[i];
          String[] values = ctx.getStringArray(varName, request);
          if(values != null)
          {
            // Returns the first variable whose array resolves, ignoring every later segment and
            // any literal text; only when no variable resolves are the literals joined into a
            // one-element array.
            return values;
          }
        }
        else
        {
          sb.append(m_parsedStrings[i]);
        }
      }
      return new String[]{sb.toString()};
    }
    return new String[]{""};
  }

  private void parseString(String s)
  {
    int index1 = 0;
    int index2 = 0;
    int last_index = 0;
    Vector isBindVarList = new Vector();
    Vector list = new Vector();

    while ((index1 = s.indexOf("${", last_index)) != -1)
    {
      // The search starts at the ${ position, so this fails only when no closing brace follows;
      // the brace can never sit at index1, which holds '$'.
      index2 = s.indexOf("}", index1);
      if ((index2 > index1))
      {
        // An empty name results from "${}".
        String name = s.substring(index1 + "${".length(), index2);
        isBindVarList.add(new Boolean(false));
        list.add(s.substring(last_index, index1));
        isBindVarList.add(new Boolean(true));
        list.add(name);
        // Scanning resumes just past the brace, so the next literal run starts there.
        last_index = index2 + "}".length();
      }
      else
      {
        // unterminated variable: keep the rest as literal text
        break;
      }
    }
    // The tail is always added, so a template without placeholders becomes one literal segment.
    isBindVarList.add(new Boolean(false));
    list.add(s.substring(last_index));

    m_isBindVar = new boolean[isBindVarList.size()];
    for(int i=0; i<m_isBindVar.length; i++)
    {
      m_isBindVar[i] = ((Boolean)isBindVarList.get(i)).booleanValue();
    }
    m_parsedStrings = (String[])list.toArray(new String[0]);
  }
}
