/*
 * Turns a template into a list of segments, each either literal text or a bind-variable name, and
 * resolves those names against a ReportContext at request time. The constructor splits the
 * template once into two parallel arrays, and getValue then dispatches on the requested type.
 * getString joins the resolved values with commas, while getStringArray flattens each variable's
 * array into one list. A variable that does not resolve is written back as ${name}. A null or
 * blank template leaves both arrays null, so getString returns "" and getStringArray returns null.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.util.Vector;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;

/**
 * Data bind value of String array type,
 * where the orginal string looks in the form of
 * "${VAR1}", "${VAR2}", ....
 */
public class StringArrayBoundValue implements BoundValue
{
  /**
   * Used both to split a quoted template in split and to join segment values in getString.
   */
  public static final char   DELIMITER_STRINGARRAY = ',';
  /*
   * Internal representation of parsed string template.
   * Note the {m_isBindVar} and {m_parsedStrings} have the same number of elements.
   */
  private String[]    m_parsedStrings;
  /**
   * Filled together with m_parsedStrings in split, so index i of both arrays describes the same
   * segment; true means the string is a variable name already stripped of its ${ and } wrapper.
   */
  private boolean[]   m_isBindVar;

  public StringArrayBoundValue(String template)
  {
    // The parsed arrays are written only here, so every later getValue call reads the same
    // segments.
    split(template);
  }

  /**
   * Only the two type codes tested below are accepted; any other code throws DataException.
   */
  public Object getValue(ReportRequest request, ReportContext ctx, 
                         int requestedType) 
  throws DataException
  {
    // 30: string, 32: string array
    if(requestedType == 30)
    {
      return getString(request, ctx);
    }
    else if(requestedType == 32)
    {
      return getStringArray(request, ctx);
    }
    else {
      throw new DataException("Requested data type does not match with existing data type");
    }
  }

  public String getString(ReportRequest request, ReportContext ctx) 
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
          String value = ctx.getString(varName, request);
          // Any non-null value is appended unchanged, whether or not it is wrapped in single
          // quotes.
          if(value!=null && 
             value.startsWith("\'") && 
             value.endsWith("\'"))
          {
            sb.append(value).append(DELIMITER_STRINGARRAY);
          }
          else if( value!= null)
          {
            sb.append(value).append(DELIMITER_STRINGARRAY);
          }
          else
          {
            // An unresolved variable keeps its placeholder text, e.g. DEPT with no value
            // contributes "${DEPT}".
            sb.append("${").append(varName).append("}").append(DELIMITER_STRINGARRAY);
          }
        }
        else
        {
          sb.append(m_parsedStrings[i]).append(DELIMITER_STRINGARRAY);
        }
      }
      // drop the trailing delimiter
      if(sb.length()>0)
      {
        // Each segment appends one trailing comma, e.g. "a" plus variable X resolving to "1"
        // builds "a,1,", which becomes "a,1".
        sb.deleteCharAt(sb.length()-1);
      }
      return sb.toString();
    }
    return "";
  }

  public String[] getStringArray(ReportRequest request, ReportContext ctx)
  throws DataException
  {
    if(m_parsedStrings != null)
    {
      Vector list = new Vector();
      for(int i=0; i< m_parsedStrings.length; i++)
      {
        if(m_isBindVar[i])
        {
          String varName = m_parsedStrings[i];
          // One variable may contribute several elements, e.g. template "\"A\",${IDS}" with IDS
          // resolving to {"1","2"} yields {"A","1","2"}.
          String[] values = ctx.getStringArray(varName, request);
          if(values != null)
          {
            for(int j=0; j<values.length; j++)
            {
              list.add(values[j]);
            }
          }
          else 
          {
            // A null array keeps the placeholder as a single element, matching the behaviour of
            // getString.
            list.add("${"+varName+"}");
          }
        }
        else
        {
          list.add(m_parsedStrings[i]);
        }
      }
      return (String[])list.toArray(new String[0]);
    }
    return null;
  }

  /**
   * split String template into string array,
   * using "," as delimeter, when the template starts or ends with
   * a double quote; otherwise the whole template is kept as one element.
   * Also handles the case where "," with in the quote shouldn't split.
   *
   * Conversion example:
   * <pre>
   *   String template --> String[m_parsedStrings]
   *   -------------------------------------------
   *   "xx",xxx,"xxxx" --> m_parsedStrings[0]="xx"
   *                       m_parsedStrings[1]="xxx"
   *                       m_parsedStrings[2]="xxxx"
   *   "xx","x,xx",xxx --> m_parsedStrings[0]="xx"
   *                       m_parsedStrings[1]="x,xx"
   *                       m_parsedStrings[2]="xxx"
   *   xx,xxx          --> m_parsedStrings[0]="xx,xxx"
   * </pre>
   */
  private void split(String s)
  {
    // A blank template leaves both arrays null, which both getters treat as having no template.
    if(s == null || s.trim().length() < 1 )
    {
      return;
    }
    s = s.trim();
    boolean isDelimiterInDoubleQuote=false;
    boolean isDelimiterInSingleQuote=false;
    Vector list = new Vector();
    Vector isBindVarList = new Vector();
    // Splitting on commas happens only when the trimmed template begins or ends with a double
    // quote; otherwise the whole text goes to parse as one segment.
    if(s.charAt(0) == '\"' || s.charAt(s.length()-1) == '\"')
    {
      StringBuffer sb = new StringBuffer();
      for(int i=0; i<s.length(); i++)
      {
        char c = s.charAt(i);
        // A comma splits only while neither quote flag is set, e.g. in "\"x,y\",${V}" the first
        // comma lies inside quotes and is kept.
        if(c == DELIMITER_STRINGARRAY &&
           !isDelimiterInDoubleQuote && !isDelimiterInSingleQuote)
        {
          String str = sb.toString().trim();
          if((str.startsWith("\"") && str.endsWith("\"")) ||
             (str.startsWith("'") && str.endsWith("'")))
          {
            // Strips one pair of enclosing quotes and trims, so "\"${V}\"" reaches parse as ${V}
            // and is still recognised as a variable.
            String ss = str.substring(1, str.length()-1).trim();
            parse(ss, list, isBindVarList);
            sb = new StringBuffer();
          }
          else
          {
            parse(str, list, isBindVarList);
            sb = new StringBuffer();
          }
        }
        else
        {
          // A single quote inside double quotes does not toggle its flag, and vice versa, so
          // "\"it's\"" stays one token.
          if(c == '\'' && !isDelimiterInDoubleQuote)
          {
            isDelimiterInSingleQuote = !isDelimiterInSingleQuote;
          }
          else if(c == '\"' && !isDelimiterInSingleQuote)
          {
            isDelimiterInDoubleQuote = !isDelimiterInDoubleQuote;
          }
          sb.append(c);
        }
      }
      // Flushes the last token, since no comma follows it, e.g. "\"x,y\",${V}" ends with ${V} here
      // and yields a literal "x,y" plus a variable V.
      String str = sb.toString().trim();
      if((str.startsWith("\"") && str.endsWith("\"")) ||
         (str.startsWith("'") && str.endsWith("'")))
      {
        String ss = str.substring(1, str.length()-1).trim();
        parse(ss, list, isBindVarList);
      }
      else
      {
        parse(str, list, isBindVarList);
      }
    }
    else
    {
      parse(s, list, isBindVarList);
    }

    // Unboxes the collected flags so the lookup loops in the getters can index a plain array.
    m_isBindVar = new boolean[isBindVarList.size()];
    for(int i=0; i<m_isBindVar.length; i++)
    {
      m_isBindVar[i] = ((Boolean)isBindVarList.get(i)).booleanValue();
    }
    m_parsedStrings = (String[])list.toArray(new String[0]);
  }

  private void parse(String str, Vector list, Vector isBindVarList)
  {
    // Only a token that is wholly ${...} becomes a variable; "a${X}" is kept as literal text.
    if(str.startsWith("${") && str.endsWith("}"))
    {
      String name = str.substring("${".length(), str.length() - "}".length());
      isBindVarList.add(new Boolean(true));
      list.add(name);
    }
    else
    {
      isBindVarList.add(new Boolean(false));
      list.add(str);
    }
  }

}
