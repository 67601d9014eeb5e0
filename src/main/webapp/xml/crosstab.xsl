<?xml version="1.0" encoding="UTF-8"?>
<!--
  Pivot table of the online analyzer's "old" engine: the crosstab servlet puts the variables
  paramxmlURL (its parameter file: <param><common/><col><path/></col><row><path/></row>
  <data><path/><func/></data></param>, paths relative to the common path), id and commonpath (the
  rows) at the top of this stylesheet. The result has the form the other engine gives: nested
  colheader and rowheader elements, the innermost rowheaders holding one data per column.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:ct="urn:xdo:crosstab" exclude-result-prefixes="xs ct">
  <xsl:output method="xml" indent="yes"/>

  <xsl:variable name="param" select="document($paramxmlURL)/param"/>
  <xsl:variable name="colPaths" select="$param/col/path/string()"/>
  <xsl:variable name="rowPaths" select="$param/row/path/string()"/>
  <xsl:variable name="dataPath" select="string($param/data/path[1])"/>
  <xsl:variable name="func" select="string($param/data/func[1])"/>

  <!-- the nodes at a path of steps below n -->
  <xsl:function name="ct:walk" as="node()*">
    <xsl:param name="n" as="node()*"/>
    <xsl:param name="steps" as="xs:string*"/>
    <xsl:sequence select="if (empty($steps)) then $n else ct:walk($n/*[local-name() = $steps[1]], subsequence($steps, 2))"/>
  </xsl:function>

  <xsl:function name="ct:value" as="xs:string">
    <xsl:param name="n" as="node()"/>
    <xsl:param name="path" as="xs:string"/>
    <xsl:sequence select="string(ct:walk($n, tokenize($path, '/')[. != ''])[1])"/>
  </xsl:function>

  <!-- a row's column values, joined: the key of its column -->
  <xsl:function name="ct:colKey" as="xs:string">
    <xsl:param name="n" as="node()"/>
    <xsl:sequence select="string-join(for $c in $colPaths return ct:value($n, $c), '&#9;')"/>
  </xsl:function>

  <xsl:function name="ct:aggregate" as="xs:string">
    <xsl:param name="rows" as="node()*"/>
    <xsl:variable name="v" select="for $r in $rows return number(ct:value($r, $dataPath))"/>
    <xsl:sequence select="string(if ($func = 'count') then count($v)
                                 else if (empty($v)) then 0
                                 else if ($func = 'average') then avg($v)
                                 else if ($func = 'min') then min($v)
                                 else if ($func = 'max') then max($v)
                                 else sum($v))"/>
  </xsl:function>

  <xsl:template match="/">
    <xsl:variable name="rows" select="$commonpath"/>
    <xsl:variable name="colKeys" as="xs:string*">
      <xsl:for-each-group select="$rows" group-by="ct:colKey(.)">
        <xsl:sort select="current-grouping-key()"/>
        <xsl:sequence select="current-grouping-key()"/>
      </xsl:for-each-group>
    </xsl:variable>
    <crosstab col-depth="{count($colPaths)}" row-depth="{count($rowPaths)}" data-layout="row">
      <colfields><xsl:for-each select="$colPaths"><colfield path="{.}"/></xsl:for-each></colfields>
      <rowfields><xsl:for-each select="$rowPaths"><rowfield path="{.}"/></xsl:for-each></rowfields>
      <datafields><datafield path="{$dataPath}" func="{$func}"/></datafields>
      <xsl:call-template name="colheaders">
        <xsl:with-param name="set" select="$rows"/>
        <xsl:with-param name="level" select="1"/>
      </xsl:call-template>
      <xsl:call-template name="rowheaders">
        <xsl:with-param name="set" select="$rows"/>
        <xsl:with-param name="level" select="1"/>
        <xsl:with-param name="colKeys" select="$colKeys"/>
      </xsl:call-template>
    </crosstab>
  </xsl:template>

  <xsl:template name="colheaders">
    <xsl:param name="set" as="node()*"/>
    <xsl:param name="level" as="xs:integer"/>
    <xsl:if test="$level le count($colPaths)">
      <xsl:for-each-group select="$set" group-by="ct:value(., $colPaths[$level])">
        <xsl:sort select="current-grouping-key()"/>
        <colheader title="{current-grouping-key()}">
          <xsl:call-template name="colheaders">
            <xsl:with-param name="set" select="current-group()"/>
            <xsl:with-param name="level" select="$level + 1"/>
          </xsl:call-template>
        </colheader>
      </xsl:for-each-group>
    </xsl:if>
  </xsl:template>

  <xsl:template name="rowheaders">
    <xsl:param name="set" as="node()*"/>
    <xsl:param name="level" as="xs:integer"/>
    <xsl:param name="colKeys" as="xs:string*"/>
    <xsl:choose>
      <xsl:when test="$level le count($rowPaths)">
        <xsl:for-each-group select="$set" group-by="ct:value(., $rowPaths[$level])">
          <xsl:sort select="current-grouping-key()"/>
          <rowheader title="{current-grouping-key()}">
            <xsl:call-template name="rowheaders">
              <xsl:with-param name="set" select="current-group()"/>
              <xsl:with-param name="level" select="$level + 1"/>
              <xsl:with-param name="colKeys" select="$colKeys"/>
            </xsl:call-template>
          </rowheader>
        </xsl:for-each-group>
      </xsl:when>
      <xsl:otherwise>
        <xsl:for-each select="$colKeys">
          <xsl:variable name="key" select="."/>
          <data><xsl:value-of select="ct:aggregate($set[ct:colKey(.) = $key])"/></data>
        </xsl:for-each>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
