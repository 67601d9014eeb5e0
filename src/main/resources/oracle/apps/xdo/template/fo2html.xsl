<?xml version="1.0" encoding="UTF-8"?>
<!-- Plain XSL-FO to HTML rendering used by FOProcessor for its HTML, Excel and MHTML outputs. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format"
                xmlns:svg="http://www.w3.org/2000/svg"
                exclude-result-prefixes="fo svg">
  <xsl:output method="html" indent="no"/>
  <xsl:param name="office" select="'false'"/>
  <xsl:param name="suppress-line-height" select="'false'"/>

  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="$office = 'true'">
        <html xmlns:o="urn:schemas-microsoft-com:office:office" xmlns:x="urn:schemas-microsoft-com:office:excel">
          <xsl:call-template name="page"/>
        </html>
      </xsl:when>
      <xsl:otherwise>
        <html><xsl:call-template name="page"/></html>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="page">
    <head>
      <meta http-equiv="Content-Type" content="text/html"/>
      <title><xsl:value-of select="(//fo:title)[1]"/></title>
    </head>
    <body><xsl:apply-templates select="fo:root/fo:page-sequence"/></body>
  </xsl:template>

  <xsl:template match="fo:page-sequence">
    <div><xsl:call-template name="style"/>
      <xsl:apply-templates select="fo:static-content[contains(@flow-name, 'before') or @flow-name = //fo:region-before/@region-name]"/>
      <xsl:apply-templates select="fo:flow"/>
      <xsl:apply-templates select="fo:static-content[contains(@flow-name, 'after') or @flow-name = //fo:region-after/@region-name]"/>
    </div>
  </xsl:template>

  <xsl:template match="fo:title|fo:layout-master-set|fo:declarations|fo:marker|fo:retrieve-marker"/>

  <xsl:template match="fo:static-content|fo:flow|fo:block|fo:block-container|fo:list-item-body|fo:float|fo:footnote-body">
    <div><xsl:call-template name="style"/><xsl:apply-templates/></div>
  </xsl:template>

  <xsl:template match="fo:inline|fo:wrapper|fo:leader|fo:footnote|fo:inline-container|fo:list-item-label">
    <span><xsl:call-template name="style"/><xsl:apply-templates/></span>
  </xsl:template>

  <xsl:template match="fo:character"><xsl:value-of select="@character"/></xsl:template>
  <xsl:template match="fo:page-number|fo:page-number-citation"><span>1</span></xsl:template>

  <xsl:template match="fo:table-and-caption"><xsl:apply-templates/></xsl:template>
  <xsl:template match="fo:table">
    <table cellspacing="0" cellpadding="0">
      <xsl:call-template name="style"><xsl:with-param name="extra" select="'border-collapse:collapse;'"/></xsl:call-template>
      <xsl:apply-templates select="fo:table-column"/>
      <xsl:apply-templates select="fo:table-header|fo:table-body|fo:table-footer"/>
    </table>
  </xsl:template>
  <xsl:template match="fo:table-column">
    <xsl:variable name="n" select="if (@number-columns-repeated) then xs:integer(@number-columns-repeated) else 1"
                  xmlns:xs="http://www.w3.org/2001/XMLSchema"/>
    <xsl:variable name="w" select="@column-width"/>
    <xsl:for-each select="1 to $n">
      <col><xsl:if test="$w and not(contains($w, '('))"><xsl:attribute name="style" select="concat('width:', $w)"/></xsl:if></col>
    </xsl:for-each>
  </xsl:template>
  <xsl:template match="fo:table-header"><thead><xsl:call-template name="rows"/></thead></xsl:template>
  <xsl:template match="fo:table-body"><tbody><xsl:call-template name="rows"/></tbody></xsl:template>
  <xsl:template match="fo:table-footer"><tfoot><xsl:call-template name="rows"/></tfoot></xsl:template>
  <xsl:template name="rows">
    <xsl:choose>
      <xsl:when test="fo:table-cell"><tr><xsl:apply-templates select="fo:table-cell"/></tr></xsl:when>
      <xsl:otherwise><xsl:apply-templates select="fo:table-row"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>
  <xsl:template match="fo:table-row"><tr><xsl:call-template name="style"/><xsl:apply-templates select="fo:table-cell"/></tr></xsl:template>
  <xsl:template match="fo:table-cell">
    <td>
      <xsl:if test="@number-columns-spanned"><xsl:attribute name="colspan" select="@number-columns-spanned"/></xsl:if>
      <xsl:if test="@number-rows-spanned"><xsl:attribute name="rowspan" select="@number-rows-spanned"/></xsl:if>
      <xsl:call-template name="style"><xsl:with-param name="extra" select="'vertical-align:top;'"/></xsl:call-template>
      <xsl:apply-templates/>
    </td>
  </xsl:template>

  <xsl:template match="fo:list-block"><ul style="list-style:none"><xsl:apply-templates select="fo:list-item"/></ul></xsl:template>
  <xsl:template match="fo:list-item"><li><xsl:call-template name="style"/><xsl:apply-templates/></li></xsl:template>

  <xsl:template match="fo:external-graphic">
    <img src="{replace(normalize-space(@src), '^url\([''&quot;]?(.*?)[''&quot;]?\)$', '$1')}">
      <xsl:variable name="w" select="(@content-width, @width)[not(contains(., 'scale'))][1]"/>
      <xsl:variable name="h" select="(@content-height, @height)[not(contains(., 'scale'))][1]"/>
      <xsl:if test="$w or $h">
        <xsl:attribute name="style" select="concat(if ($w) then concat('width:', $w, ';') else '', if ($h) then concat('height:', $h, ';') else '')"/>
      </xsl:if>
    </img>
  </xsl:template>

  <xsl:template match="fo:instream-foreign-object"><xsl:copy-of select="svg:svg"/></xsl:template>

  <xsl:template match="fo:basic-link">
    <a>
      <xsl:attribute name="href" select="if (@external-destination)
        then replace(normalize-space(@external-destination), '^url\([''&quot;]?(.*?)[''&quot;]?\)$', '$1')
        else concat('#', @internal-destination)"/>
      <xsl:call-template name="style"/>
      <xsl:apply-templates/>
    </a>
  </xsl:template>

  <xsl:template match="fo:*"><xsl:apply-templates/></xsl:template>

  <!-- FO properties written as CSS; writing-mode relative names read as left-to-right. -->
  <xsl:template name="style">
    <xsl:param name="extra" select="''"/>
    <xsl:variable name="css">
      <xsl:value-of select="$extra"/>
      <xsl:for-each select="@*[not(contains(name(), ':'))]">
        <xsl:variable name="n" select="replace(local-name(), '\.(optimum|minimum|maximum|length|conditionality)$', '')"/>
        <xsl:variable name="css-name" select="
          if ($n = 'space-before') then 'margin-top'
          else if ($n = 'space-after') then 'margin-bottom'
          else if ($n = 'start-indent') then 'margin-left'
          else if ($n = 'end-indent') then 'margin-right'
          else if ($n = ('font-family','font-size','font-weight','font-style','color','background-color',
                         'text-align','text-decoration','text-indent','width','height','vertical-align',
                         'line-height','letter-spacing','white-space')
                   or matches($n, '^(padding|margin|border)(-(start|end|before|after|top|bottom|left|right))?(-(width|style|color))?$'))
            then replace(replace(replace(replace($n, '-start', '-left'), '-end', '-right'), '-before', '-top'), '-after', '-bottom')
          else ''"/>
        <xsl:variable name="v" select="if ($css-name = 'text-align') then
            (if (. = 'start') then 'left' else if (. = 'end') then 'right' else string(.)) else string(.)"/>
        <xsl:if test="$css-name != '' and not(contains($v, '(')) and not(. = ('auto', 'inherit'))
                      and not($css-name = 'line-height' and $suppress-line-height = 'true')">
          <xsl:value-of select="concat($css-name, ':', $v, ';')"/>
        </xsl:if>
      </xsl:for-each>
    </xsl:variable>
    <xsl:if test="@id"><xsl:attribute name="id" select="@id"/></xsl:if>
    <xsl:if test="string($css) != ''"><xsl:attribute name="style" select="$css"/></xsl:if>
  </xsl:template>
</xsl:stylesheet>
