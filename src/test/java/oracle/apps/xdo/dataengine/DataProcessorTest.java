/*
 * Drives DataProcessor against a live PostgreSQL database holding temporary dept and emp tables.
 * The first four tests hand a configured processor to run, which attaches the connection and
 * output stream, calls processData and returns the XML with newlines removed. They cover a data
 * template with linked queries, groups on one query, plain SQL with a named bind, and binds listed
 * by getParameters. The last test compiles a data template's default RTF layout to XSL with
 * RTFProcessor and applies it to sample data.
 */
package oracle.apps.xdo.dataengine;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.apps.xdo.template.RTFProcessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs against the PostgreSQL that scripts/postgres.sh sets up. */
public class DataProcessorTest {

    /**
     * Opened before each test and closed after it. PostgreSQL drops temporary tables when their
     * session ends, so each test starts from the same three depts and three emps.
     */
    private Connection conn;

    @Before
    public void tables() throws Exception {
        conn = DriverManager.getConnection("jdbc:postgresql://localhost:5432/xmlpdata", "xmlp", "xmlp");
        Statement st = conn.createStatement();
        st.execute("create temporary table dept (deptno integer, dname varchar(20))");
        st.execute("create temporary table emp (ename varchar(20), deptno integer, sal numeric(7,2))");
        // Dept 30 has no employees and 'R&D' holds an ampersand, which the expected outputs rely
        // on for an empty child list and for escaping.
        st.execute("insert into dept values (10, 'SALES'), (20, 'R&D'), (30, 'EMPTY')");
        st.execute("insert into emp values ('ANN', 10, 1500.50), ('BOB', 10, 900), ('CAT', 20, 2000)");
    }

    @After
    public void close() throws Exception {
        conn.close();
    }

    private String run(DataProcessor dp) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dp.setConnection(conn);
        dp.setOutput(out);
        // setConnection and setOutput must precede processData, which writes the whole document
        // into out.
        dp.processData();
        return out.toString("UTF-8").replace("\n", "");
    }

    /** Two groups on two queries, linked by the parent's DEPTNO column, give nested data; a parameter filters the parent. */
    @Test
    public void dataTemplateWithLinkedGroupsGivesNestedData() throws Exception {
        // Q_DEPT sits in CDATA because of its '>'. Q_EMP's :DEPTNO is taken from the current
        // G_DEPT row, so Q_EMP runs once per dept. SAL's value is the lower-case 'sal', and the
        // expected SAL elements show that it still matches the column.
        String template = "<dataTemplate name=\"EMPDATA\"><parameters><parameter name=\"P_MIN\" defaultValue=\"0\"/></parameters>"
            + "<dataQuery><sqlStatement name=\"Q_DEPT\"><![CDATA[select deptno, dname from dept where deptno > :P_MIN order by deptno]]></sqlStatement>"
            + "<sqlStatement name=\"Q_EMP\">select ename, sal from emp where deptno = :DEPTNO order by ename</sqlStatement></dataQuery>"
            + "<dataStructure><group name=\"G_DEPT\" source=\"Q_DEPT\"><element name=\"DEPTNO\" value=\"DEPTNO\"/><element name=\"DNAME\" value=\"DNAME\"/>"
            + "<group name=\"G_EMP\" source=\"Q_EMP\"><element name=\"ENAME\" value=\"ENAME\"/><element name=\"SAL\" value=\"sal\"/></group>"
            + "</group></dataStructure></dataTemplate>";
        DataProcessor dp = new DataProcessor();
        dp.setDataTemplate(new ByteArrayInputStream(template.getBytes("UTF-8")));
        java.util.Hashtable params = new java.util.Hashtable();
        // The key 'p_min' differs in case from P_MIN. The expected <P_MIN>15</P_MIN> shows the
        // parameter is still matched, so only depts 20 and 30 pass 'deptno > 15'.
        params.put("p_min", "15");
        dp.setParameters(params);
        // The parameter is written before the data. Dept 30 still gets an empty LIST_G_EMP, and
        // numeric(7,2) prints 2000 as 2000.00.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><EMPDATA><P_MIN>15</P_MIN><LIST_G_DEPT>"
                     + "<G_DEPT><DEPTNO>20</DEPTNO><DNAME>R&amp;D</DNAME><LIST_G_EMP><G_EMP><ENAME>CAT</ENAME><SAL>2000.00</SAL></G_EMP></LIST_G_EMP></G_DEPT>"
                     + "<G_DEPT><DEPTNO>30</DEPTNO><DNAME>EMPTY</DNAME><LIST_G_EMP></LIST_G_EMP></G_DEPT>"
                     + "</LIST_G_DEPT></EMPDATA>", run(dp));
    }

    /** Groups on one query: the parent gives one instance per distinct value of its elements. */
    @Test
    public void groupsOnOneQueryBreakOnTheParentsElements() throws Exception {
        // G2 names no source, so it reads Q's rows with G1. Rows are sorted by dname and then
        // ename, so G1 starts a new instance when DNAME changes: R&D with CAT, then SALES with ANN
        // and BOB. The inner join drops dept 30.
        String template = "<dataTemplate name=\"D\"><dataQuery><sqlStatement name=\"Q\">"
            + "select d.dname, e.ename from dept d join emp e on e.deptno = d.deptno order by 1, 2</sqlStatement></dataQuery>"
            + "<dataStructure><group name=\"G1\" source=\"Q\"><element name=\"DNAME\"/><group name=\"G2\"><element name=\"ENAME\"/></group></group>"
            + "</dataStructure></dataTemplate>";
        DataProcessor dp = new DataProcessor();
        dp.setDataTemplate(new ByteArrayInputStream(template.getBytes("UTF-8")));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><D><LIST_G1>"
                     + "<G1><DNAME>R&amp;D</DNAME><LIST_G2><G2><ENAME>CAT</ENAME></G2></LIST_G2></G1>"
                     + "<G1><DNAME>SALES</DNAME><LIST_G2><G2><ENAME>ANN</ENAME></G2><G2><ENAME>BOB</ENAME></G2></LIST_G2></G1>"
                     + "</LIST_G1></D>", run(dp));
    }

    /** SQL with a parameter, as a SQL data set runs it: the value filters, the row tag is set, names come as the driver gives them. */
    @Test
    public void sqlParameterFilters() throws Exception {
        DataProcessor dp = new DataProcessor();
        // The :NOT_A_BIND in the comment and ':X' in the string literal take no value; only
        // :P_DEPT is bound. The quoted alias "Pay" keeps its case, while the unquoted ename comes
        // back lower case as PostgreSQL names it.
        dp.setSql("select ename, sal::text as \"Pay\" from emp /* :NOT_A_BIND */ where deptno = :P_DEPT and ename <> ':X' order by ename");
        com.sun.java.util.collections.Hashtable params = new com.sun.java.util.collections.Hashtable();
        params.put("P_DEPT", "10");
        dp.setParameters(params);
        // No parameter element is written, and each row is tagged EMP_ROW while the outer element
        // stays ROWSET.
        dp.includeParameters(false);
        dp.setRowTag("EMP_ROW");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROWSET>"
                     + "<EMP_ROW><ename>ANN</ename><Pay>1500.50</Pay></EMP_ROW><EMP_ROW><ename>BOB</ename><Pay>900.00</Pay></EMP_ROW>"
                     + "</ROWSET>", run(dp));
    }

    /** The bursting definition's way: the binds listed, a String[] bound as a list, an unset bind as NULL. */
    @Test
    public void listedBindsTakeArraysAndNulls() throws Exception {
        DataProcessor dp = new DataProcessor();
        // The list has two entries, so :DEPTS and :depts count as one bind and :p_name is the
        // other.
        dp.setSql("select ename from emp where deptno in (:DEPTS) or ename = :p_name or deptno + 1 in (:depts) order by 1");
        com.sun.java.util.collections.ArrayList list = dp.getParameters();
        assertEquals(2, list.size());
        ((Parameter) list.get(0)).setValue(new String[] {"20", "30"});
        dp.setParameters(list);
        dp.includeParameters(false);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROWSET><ROW><ename>CAT</ename></ROW></ROWSET>", run(dp));
    }

    /** The default layout of a data template, made into a stylesheet by the RTF processor, shows every group's values. */
    @Test
    public void defaultLayoutShowsTheNestedData() throws Exception {
        // The template has no dataQuery, and writeDefaultLayout works from the data structure
        // alone.
        String template = "<dataTemplate name=\"D\"><dataStructure><group name=\"G1\" source=\"Q\"><element name=\"DNAME\"/>"
            + "<group name=\"G2\"><element name=\"ENAME\"/><element name=\"SAL\"/></group></group></dataStructure></dataTemplate>";
        DataProcessor dp = new DataProcessor();
        dp.setDataTemplate(new ByteArrayInputStream(template.getBytes("UTF-8")));
        ByteArrayOutputStream rtf = new ByteArrayOutputStream();
        dp.writeDefaultLayout(rtf);
        RTFProcessor rp = new RTFProcessor(new ByteArrayInputStream(rtf.toByteArray()));
        ByteArrayOutputStream xsl = new ByteArrayOutputStream();
        rp.setOutput(xsl);
        rp.process();
        // The second G1 has no LIST_G2, and the expected text still shows its ENAME and SAL labels
        // with no values.
        String data = "<D><LIST_G1><G1><DNAME>SALES</DNAME><LIST_G2><G2><ENAME>ANN</ENAME><SAL>15</SAL></G2>"
            + "<G2><ENAME>BOB</ENAME><SAL>9</SAL></G2></LIST_G2></G1><G1><DNAME>R&amp;D</DNAME></G1></LIST_G1></D>";
        ByteArrayOutputStream fo = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer(new StreamSource(new ByteArrayInputStream(xsl.toByteArray())))
            .transform(new StreamSource(new ByteArrayInputStream(data.getBytes("UTF-8"))), new StreamResult(fo));
        // Tags become spaces and runs of whitespace and no-break spaces collapse to one space,
        // leaving the visible words. The &amp; in the expected string stays escaped because only
        // tags are removed.
        String text = fo.toString("UTF-8").replaceAll("<[^>]*>", " ").replaceAll("[\\s\\u00a0]+", " ").trim();
        assertEquals("D DNAME SALES ENAME SAL ANN 15 BOB 9 DNAME R&amp;D ENAME SAL", text);
    }
}
