<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
<xsl:template match="/">
<fo:root><fo:layout-master-set><fo:simple-page-master master-name="p" page-width="8.5in" page-height="11in" margin="1in"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>
<fo:page-sequence master-reference="p"><fo:flow flow-name="xsl-region-body">
<fo:block font-size="14pt" font-weight="bold" space-after="6pt">Employees</fo:block>
<fo:table table-layout="fixed" width="100%" border="0.5pt solid black"><fo:table-body>
<xsl:for-each select="/EMPLOYEES/EMPLOYEE"><fo:table-row>
<fo:table-cell><fo:block><xsl:value-of select="NAME"/></fo:block></fo:table-cell>
<fo:table-cell><fo:block><xsl:value-of select="DEPARTMENT"/></fo:block></fo:table-cell>
<fo:table-cell><fo:block><xsl:value-of select="JOB"/></fo:block></fo:table-cell>
<fo:table-cell><fo:block text-align="end"><xsl:value-of select="SALARY"/></fo:block></fo:table-cell>
</fo:table-row></xsl:for-each>
</fo:table-body></fo:table>
</fo:flow></fo:page-sequence></fo:root>
</xsl:template></xsl:stylesheet>
