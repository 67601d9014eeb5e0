/*
 * Renders a statement, such as a SQL query, that may embed conditional blocks. parseStatement cuts
 * the text into alternating plain segments and complete {$if ...$} ... {$endif$} blocks. Each
 * block becomes an IfElseBoundValue. getString later concatenates the plain segments unchanged
 * with each block's chosen text for the current request.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.util.Vector;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;

public class LogicBoundValue implements BoundValue {

    /**
     * The two arrays run in parallel. Where m_isBindVar[i] is true, m_parsedObjects[i] is an
     * IfElseBoundValue; otherwise it is a plain String.
     */
    private boolean[] m_isBindVar;
    private Object[] m_parsedObjects;


    /**
     * A null statement leaves both arrays null, so getString returns "".
     */
    public LogicBoundValue(String statement)
    {
        if (statement != null) {
            parseStatement(statement);
        }
    }


    public Object getValue(ReportRequest request, ReportContext ctx, int type)
        throws DataException {

        if (type == 30) {
            return getString(request, ctx);
        } // if

        throw new DataException
            ("Requested data type does not match with existing data type");

    }

    /**
     * Segments always alternate text, block, text, with a text segment last. The text segments may
     * be empty. For a statement that is a single whole block, the entries are "", the block, ""
     * with flags false, true, false. Each block substring starts with "{$" and ends with "$}",
     * which is the form the IfElseBoundValue constructor requires.
     */
    private void parseStatement(String s)
    {
        int index1 = 0;
        int index2 = 0;
        int fromIndex = 0;
        Vector isBindVarList = new Vector();
        Vector list = new Vector();
        while((index1 = getIfElseStartIndex(s, fromIndex)) != -1) {
            index2 = getIfElseEndIndex(s, index1);
            // no matching endif: keep the rest as plain text
            if(index2 <=index1) {
                break;
            }
            String ifelseLogic = s.substring(index1, index2);
            isBindVarList.add(new Boolean(false));
            list.add(s.substring(fromIndex, index1));
            isBindVarList.add(new Boolean(true));
            list.add(new IfElseBoundValue(ifelseLogic));
            // The search resumes after "$}" of endif, so the next block can start only after this
            // one closes. A block therefore ends at the first qualifying endif after its start.
            fromIndex = index2;
        }
        isBindVarList.add(new Boolean(false));
        list.add(s.substring(fromIndex));
        m_isBindVar = new boolean[isBindVarList.size()];
        for(int i=0;i<m_isBindVar.length;i++) {
            m_isBindVar[i] = ((Boolean)isBindVarList.get(i)).booleanValue();
        }
        m_parsedObjects = list.toArray(new Object[0]);
    }
    
    /**
     * Returns the index of a "{$" followed only by whitespace and then "if", or -1 if there is
     * none. "{$ if" qualifies. For "{$else" or "{$ elsif", the first "if" found is preceded by
     * other letters, so that prefix is skipped and the search continues past it.
     */
    private int getIfElseStartIndex(String s, int fromIndex) {
        int prefixIndex;
        int ifIndex;
        
        while((prefixIndex = s.indexOf(IfElseBoundValue.LOGIC_PREFIX, fromIndex)) != -1) {
            ifIndex = s.indexOf(IfElseBoundValue.IF, prefixIndex);
            if(ifIndex <= prefixIndex) {
                break;
            }
            if(s.substring(prefixIndex+IfElseBoundValue.LOGIC_PREFIX.length(), ifIndex).trim().length() == 0) {
                return prefixIndex;
            }
            fromIndex = prefixIndex + IfElseBoundValue.LOGIC_PREFIX.length();
        }
        return -1;
    }
    
    /**
     * Finds "endif" occurrences from fromIndex onward. An occurrence counts only when the nearest
     * "{$" before it and the next "$}" after it enclose nothing but whitespace, as in "{$    endif
     * $}". The result is the index just past that "$}", or -1.
     */
    private int getIfElseEndIndex(String s, int fromIndex) {
        
        int endIfIndex;
        int prefixIndex;
        int suffixIndex;
        
        while((endIfIndex = s.indexOf(IfElseBoundValue.ENDIF, fromIndex)) > -1) {
            // The search takes the last "{$" before the "endif" text, which is the prefix of the
            // tag that contains it.
            prefixIndex = s.lastIndexOf(IfElseBoundValue.LOGIC_PREFIX, endIfIndex);
            if(prefixIndex <= -1) {
                break;
            }
            suffixIndex = s.indexOf(IfElseBoundValue.LOGIC_SUFFIX, endIfIndex);
            if(suffixIndex <= endIfIndex) {
                break;
            }
            if(s.substring(prefixIndex+IfElseBoundValue.LOGIC_PREFIX.length(), endIfIndex).trim().length() == 0 &&
               s.substring(endIfIndex+IfElseBoundValue.ENDIF.length(), suffixIndex).trim().length() == 0) {
                return suffixIndex + IfElseBoundValue.LOGIC_SUFFIX.length();
            }
            fromIndex = endIfIndex + IfElseBoundValue.ENDIF.length();
        }
        return -1;
    }
    
    
    /**
     * Each block is evaluated against this request, so repeated calls with different contexts can
     * produce different statements.
     */
    private String getString(ReportRequest request, ReportContext ctx)
        throws DataException {
        
        if(m_parsedObjects != null) {        
            StringBuffer sb = new StringBuffer();
            for(int i=0;i<m_parsedObjects.length;i++) {
                if(m_isBindVar[i]) {
                    IfElseBoundValue ifbv = (IfElseBoundValue)m_parsedObjects[i];
                    String varValue = (String)ifbv.getValue(request, ctx, 30);
                    sb.append(varValue);
                } else {
                    sb.append(m_parsedObjects[i]);
                }
            }
            return sb.toString();
        }
        return "";
    }

    // this is just for test mode
    public static void main(String[] args)
    {
        String s = "select rptno, cs_priority as sev, status as st, category as comp, utility_version as CompVer, convert(subject, 'US7ASCII') as subject, do_by_release as fix_by, version_fixed as fixed, programmer as assignee, rptd_by, rptdate\n             from rpthead\n             where product_id = :prodId\n             {$ if ${bugType}='bug' $}\n               and status in (11,13,14,16,30,31,32,33,35,36,37,39,40,43,44,45,51,52,53,60,66,70,71,72,73,74,80,81,83,84,87,90,91,92,93,95,96)\n             {$elseif ${bugType}='enh' $}\n               and status in (15,19,20,21,22,23,82,94,97,98)\n             {$else $}\n             {$endif $}\n             {$if ${subject}='' $}\n             {$else $}\n               and subject like ':subject'\n             {$    endif $}\n             order by rptdate desc, comp, sev, status, fix_by";
        String s2 = "{$if ${jobtitle}='*' $}\nSELECT DISTINCT(D.DNAME), D.DEPTNO FROM DEPT D ORDER BY DNAME\n{$else $}\nSELECT DISTINCT(D.DNAME), D.DEPTNO FROM DEPT D, EMP E WHERE D.DEPTNO = E.DEPTNO AND E.JOB = :jobtitle ORDER BY DNAME\n{$endif $}";

        LogicBoundValue v = new LogicBoundValue(s2);

    }
}
