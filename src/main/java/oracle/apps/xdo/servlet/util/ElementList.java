/*
 * Builds lists of slash-separated element paths that describe the XML a report data source
 * produces, from a data template, a SQL query or a sample XML input. The data template route walks
 * the dataStructure element recursively through addGroupElement. The SQL route rewrites named
 * binds, runs the query with null binds and reads its column metadata. The XML route hands off to
 * ElementParser. elList and bindVariables are instance fields reset by each call, so calls on one
 * instance share them.
 */
package oracle.apps.xdo.servlet.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ElementList
{
    /**
     * Vector filled by the running getDataTemplateElementList or getSqlQueryElementList call,
     * replaced at the start of each and returned by it.
     */
    private Vector elList;
    private String query = null;
    private Connection connection = null;
    /**
     * Bind names found by extractSQLBindVariables, in order of appearance; their count sets how
     * many parameters are bound.
     */
    private Vector bindVariables;
    private XMLDocument templateDocument;
    public ElementList()
    {
    }

    public static void main(String[] args) throws IOException, XDOException, XSLException
    {
        ElementList elementList = new ElementList();
        System.out.println(elementList.getXMLElementList("d:\\burst\\data.xml"));
    }

    /**
     * Root path is '/' plus the dataTemplate name attribute. Example: template EMP with group G
     * holding element ENAME gives /EMP, /EMP/LIST_G, /EMP/LIST_G/G, /EMP/LIST_G/G/ENAME. Any
     * failure is logged, and the paths gathered so far are returned.
     */
    public Vector getDataTemplateElementList(InputStream inStream)
    {
        elList = new Vector();
        try
        {
            DOMParser parser = new DOMParser();
            parser.parse(inStream);

            templateDocument = parser.getDocument();

            Element rootNode = (Element)templateDocument.selectSingleNode("/dataTemplate");
            String rootNodeName = "/" + rootNode.getAttribute("name");
            elList.addElement(rootNodeName);

            Element dataStructureNode =
            (Element)templateDocument.selectSingleNode("/dataTemplate/dataStructure");
            // Counts every child node, whitespace text included; text nodes return their text from
            // GetNodeText and never match group.
            int numchd = GetNodeNumChildren((XMLNode)dataStructureNode);

            NodeList nl = dataStructureNode.getChildNodes();

            for(int i = 0; i < numchd; i ++)
            {
                XMLNode chd = (XMLNode)nl.item(i);
                String nodeName = GetNodeText(chd);
                if(nodeName.equalsIgnoreCase("group"))
                {
                    addGroupElement((Element)chd, rootNodeName);
                }

            }
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
        return elList;
    }
    
    /**
     * Adds LIST_<name> under the parent and <name> under that, then element and nested group paths
     * beneath the inner path. Example: group H under /EMP/LIST_G/G adds /EMP/LIST_G/G/LIST_H and
     * /EMP/LIST_G/G/LIST_H/H.
     */
    private void addGroupElement(Element groupNode, String parentNodeName)
    {
        String name = groupNode.getAttribute("name");
        String nodeName = parentNodeName + "/LIST_" + name;
        elList.addElement(nodeName);
           
        nodeName = nodeName + "/" + name;
        elList.addElement(nodeName);
        int numchd = GetNodeNumChildren((XMLNode)groupNode);
         
        NodeList nl = groupNode.getChildNodes();
         
        for(int i = 0; i < numchd; i ++)
        {
            XMLNode chd = (XMLNode)nl.item(i);
            String eleName = GetNodeText(chd);
            if(eleName.equalsIgnoreCase("group"))
            {
                 addGroupElement((Element)chd, nodeName);
            }
            else if(eleName.equalsIgnoreCase("element"))
            {
                name =((Element)chd).getAttribute("name");
                elList.addElement(nodeName + "/" + name);
            }
            // ignore all other child element in group
        }
    }

    /**
     * Yields /ROWSET, /ROWSET/ROW and one /ROWSET/ROW/<column> per result column, named as the
     * driver's metadata reports them. Every bind is set to null so the query runs only to expose
     * its metadata. The caller keeps conn open, and on SQLException the partial list is returned.
     */
    public Vector getSqlQueryElementList(String sQuery, Connection conn)
    {
        ResultSet result = null;
        PreparedStatement pstat = null;
        // Reset before extractSQLBindVariables, which appends to it.
        bindVariables = new Vector();
        elList = new Vector();
        try
        {
            String query = extractSQLBindVariables(sQuery);
            pstat = conn.prepareStatement(query);
            pstat.setFetchSize(1);
            pstat.setMaxRows(1);
            if(bindVariables.size() > 0)
            {
                for(int i = 0; i < bindVariables.size(); i ++)
                {
                    // Parameters are 1-based, and setString with null binds SQL NULL whatever the
                    // bind's type.
                    pstat.setString(i + 1, null);
                }
            }
            result = pstat.executeQuery();
            ResultSetMetaData md = result.getMetaData();

            String rootNode = "/ROWSET";
            elList.addElement(rootNode);
            rootNode = rootNode+ "/ROW";
            elList.addElement(rootNode);
            String eleName;
            int colCnt = md.getColumnCount();
            for(int i = 0; i < colCnt; i ++)
            {
                eleName = md.getColumnName((i + 1));
                elList.addElement(rootNode + "/" + eleName);
            }
        }
        catch(SQLException exe)
        {
            Logger.log(exe);
            return elList;
        }
        finally
        {
            try
            {
                if(result != null)
                    result.close();
            }
            catch(SQLException exe)
            {
                Logger.log(exe);
            }
            try
            {
                if(pstat != null)
                    pstat.close();
            }
            catch(SQLException exe)
            {
                Logger.log(exe);
            }
        }
        return elList;
    }

    /**
     * Child node count of an element, counting text and comment nodes, or 0 for other node types.
     */
    private static int GetNodeNumChildren(XMLNode n)
    {
        Element e = null;
        NodeList nl = null;
        int num = 0;

        if(n.getNodeType() == XMLNode.ELEMENT_NODE)
        {
            e = (Element)n;
            if(n.hasChildNodes())
            {
                nl = e.getChildNodes();
                num = nl.getLength();
            }
        }
        return num;
    }

   /**
    * Tag name for elements, value for text or CDATA, otherwise an empty string, including for
    * null, so callers compare without a null check.
    */
   private static String GetNodeText(XMLNode n)
    {
        Element e = null;
        String strRet = "";
        if (n != null)
        {
            switch(n.getNodeType())
            {
            case XMLNode.ATTRIBUTE_NODE:
            case XMLNode.ENTITY_REFERENCE_NODE:
                break;
            case XMLNode.CDATA_SECTION_NODE:
            case XMLNode.TEXT_NODE:
                strRet = n.getNodeValue();
                break;
            case XMLNode.ELEMENT_NODE:
                e = (Element)n;
                strRet = e.getTagName();
                break;
            default:
                break;
            }
        }
        return strRet;
    }
    
    /**
     * Copies the text one character behind the scan, turning each :name outside quotes and
     * comments into ? and storing name. A name ends at newline, '|', space, ')' or ','. Trace
     * "a=:X)": 'a' and '=' are copied, ':' emits '?', X becomes the bind, and ')' is copied last,
     * giving "a=?)".
     */
    public String extractSQLBindVariables(String sqlString)
    {
        // No colon, or a single one at index 0, returns the text unchanged without touching
        // bindVariables.
        if(sqlString.lastIndexOf(":") <= 0){
            return sqlString;
        }
        char  l_curChar       = '.';
        char  l_privChar       = '.';
        StringBuffer    sqlText     = new StringBuffer(200);
        StringBuffer    bindVarName = null;
        int         pos         = 0;
        try
        {
            char l_in_quote = '\0';
            // qtype can be 0 - Normal text
            //      1 - Inside single or double quote
            //      2 - C style comment /*  */
            //      3 - SQL style comment --
            int qtype = 0;           // Initial default
            int s_len = sqlString.length();
            for (int i=0; i<s_len; i++)
            {
                l_privChar  = l_curChar;
                l_curChar = sqlString.charAt(i);
                if (i!= 0) sqlText.append(l_privChar);
                if(qtype == 1)         // Inside quoted string
                {
                    if(l_curChar == l_in_quote)
                    {
                        qtype = 0;
                    }
                }
                else if(qtype == 2)     // Inside C-style comments
                {
                    if(l_privChar == '*' &&
                       l_curChar == '/')
                    {
                        qtype = 0 ;
                    }

                }
                else if(qtype == 3)     // Inside comment
                {
                    if(l_curChar == '\n')
                    {
                        qtype = 0;
                    }

                }
                else if ((l_curChar == '"')||
                         (l_curChar == '\''))
                {
                    qtype = 1;
                    l_in_quote = l_curChar;
                }
                else if(l_privChar == '/' && l_curChar == '*')
                {
                    qtype = 2;
                }
                else if(l_privChar == '-' && l_curChar == '-')
                {
                    qtype= 3;
                }
                else if(l_curChar == ':')
                {
                    pos++;
                    sqlText.append('?');
                    bindVarName =   new StringBuffer(30);
                    // Shares i with the outer loop, so name characters are never copied; the
                    // terminator left in l_curChar is copied next pass as l_privChar.
                    for(i++;i<s_len;i++)
                    {
                        l_privChar = l_curChar;
                        l_curChar = sqlString.charAt(i);
                        if(l_curChar == '\n' ||
                           l_curChar == '|'  ||
                           l_curChar == ' '  ||
                           l_curChar == ')'  ||
                           l_curChar == ',')
                            break;
                        else
                            bindVarName.append(l_curChar);
                    }
                    bindVariables.addElement(bindVarName.toString() );
                }
                // The lag leaves the final character uncopied until here; when a bind name reaches
                // the end, i is already past s_len and nothing is added.
                if(i+1 == s_len)
                    sqlText.append(l_curChar);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return sqlText.toString();
    }
    
    /**
     * Each distinct element path is returned once, and parse failures arrive as XDOException.
     */
    public Vector getXMLElementList(Object sXMLInput) throws XDOException
    {
        ElementParser eleParser = new ElementParser(sXMLInput);
        return eleParser.getElementList();
    }
}
