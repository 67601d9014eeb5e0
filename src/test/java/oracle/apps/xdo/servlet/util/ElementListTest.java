/*
 * Checks the two ways ElementList produces element paths: from a data template's dataStructure,
 * and by parsing XML data. Each result is compared, in order, with an expected list.
 */
package oracle.apps.xdo.servlet.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class ElementListTest {

    /** A data template's structure gives the element paths of the data it makes. */
    @Test
    public void dataTemplateStructureGivesElementPaths() throws Exception {
        // The template name EMP becomes the root, and each group G is wrapped in a LIST_G element;
        // because G_EMP is nested inside G_DEPT, its paths run below G_DEPT.
        String template = "<dataTemplate name=\"EMP\" version=\"1.0\">\n"
                          + "  <dataQuery><sqlStatement name=\"Q1\">select 1 from dual</sqlStatement></dataQuery>\n"
                          + "  <dataStructure>\n"
                          + "    <group name=\"G_DEPT\" source=\"Q1\">\n"
                          + "      <element name=\"DEPTNO\" value=\"DEPTNO\"/>\n"
                          + "      <group name=\"G_EMP\" source=\"Q1\"><element name=\"ENAME\" value=\"ENAME\"/></group>\n"
                          + "    </group>\n"
                          + "  </dataStructure>\n"
                          + "</dataTemplate>";
        // Paths come in document order, each parent before its children; for example
        // /EMP/LIST_G_DEPT/G_DEPT comes before its DEPTNO.
        assertEquals(Arrays.asList("/EMP", "/EMP/LIST_G_DEPT", "/EMP/LIST_G_DEPT/G_DEPT", "/EMP/LIST_G_DEPT/G_DEPT/DEPTNO",
                                   "/EMP/LIST_G_DEPT/G_DEPT/LIST_G_EMP", "/EMP/LIST_G_DEPT/G_DEPT/LIST_G_EMP/G_EMP",
                                   "/EMP/LIST_G_DEPT/G_DEPT/LIST_G_EMP/G_EMP/ENAME"),
                     new ElementList().getDataTemplateElementList(new ByteArrayInputStream(template.getBytes("UTF-8"))));
    }

    /** XML data using HTML entities without declaring them still lists each element path once. */
    @Test
    public void xmlDataWithHtmlEntitiesListsEachPathOnce() throws Exception {
        // The entities are never declared. The comment and the declaration produce no paths, the
        // two ROWs give one path, and NOTE, found only in the second ROW, is listed after NAME.
        String data = "<?xml version=\"1.0\"?>\n<!-- rows -->\n<ROWSET><ROW><NAME>A&nbsp;B</NAME></ROW>"
                      + "<ROW><NAME>&copy; C</NAME><NOTE/></ROW></ROWSET>";
        assertEquals(Arrays.asList("/ROWSET", "/ROWSET/ROW", "/ROWSET/ROW/NAME", "/ROWSET/ROW/NOTE"),
                     new ElementList().getXMLElementList(new ByteArrayInputStream(data.getBytes("UTF-8"))));
    }
}
