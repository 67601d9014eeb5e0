<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a report definition into the report's XLIFF file: one unit a parameter label, under the
     parameter's id (the report shows the unit's target as the label for the matching locale). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:x="http://xmlns.oracle.com/oxp/xmlp" exclude-result-prefixes="x">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
  <xsl:template match="/">
    <xliff version="1.0">
      <file source-language="en-US" target-language="en-US" datatype="XDO" original="{normalize-space(/x:report/x:title)}">
        <header/>
        <body>
          <xsl:for-each select="/x:report/x:parameters/x:parameter[*/@label]">
            <trans-unit id="{@id}" maxbytes="4000">
              <source><xsl:value-of select="*/@label"/></source>
              <target><xsl:value-of select="*/@label"/></target>
            </trans-unit>
          </xsl:for-each>
        </body>
      </file>
    </xliff>
  </xsl:template>
</xsl:stylesheet>
