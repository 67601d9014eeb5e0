/*
 * Supplies a document type that predeclares a set of HTML named character entities, so XML form
 * data using names such as nbsp or copy can be parsed against it.
 */
package oracle.apps.xdo.template.pdf.util;

import oracle.xml.parser.v2.DTD;

/**
 * Helpers for reading form data.
 */
public class FPUtil
{
  /**
   * Internal-subset text in which each declaration maps an entity name to a numeric character
   * reference; another entity is added by appending a declaration in the same form.
   */
  private static final String ENTITIES =
    "<!ENTITY nbsp \"&#160;\"><!ENTITY iexcl \"&#161;\"><!ENTITY cent \"&#162;\"><!ENTITY pound \"&#163;\">" +
    "<!ENTITY curren \"&#164;\"><!ENTITY yen \"&#165;\"><!ENTITY brvbar \"&#166;\"><!ENTITY sect \"&#167;\">" +
    "<!ENTITY uml \"&#168;\"><!ENTITY copy \"&#169;\"><!ENTITY ordf \"&#170;\"><!ENTITY laquo \"&#171;\">" +
    "<!ENTITY not \"&#172;\"><!ENTITY shy \"&#173;\"><!ENTITY reg \"&#174;\"><!ENTITY macr \"&#175;\">" +
    "<!ENTITY deg \"&#176;\"><!ENTITY plusmn \"&#177;\"><!ENTITY sup2 \"&#178;\"><!ENTITY sup3 \"&#179;\">" +
    "<!ENTITY acute \"&#180;\"><!ENTITY micro \"&#181;\"><!ENTITY para \"&#182;\"><!ENTITY middot \"&#183;\">" +
    "<!ENTITY cedil \"&#184;\"><!ENTITY sup1 \"&#185;\"><!ENTITY ordm \"&#186;\"><!ENTITY raquo \"&#187;\">" +
    "<!ENTITY frac14 \"&#188;\"><!ENTITY frac12 \"&#189;\"><!ENTITY frac34 \"&#190;\"><!ENTITY iquest \"&#191;\">" +
    "<!ENTITY times \"&#215;\"><!ENTITY divide \"&#247;\"><!ENTITY euro \"&#8364;\"><!ENTITY trade \"&#8482;\">" +
    "<!ENTITY ndash \"&#8211;\"><!ENTITY mdash \"&#8212;\"><!ENTITY lsquo \"&#8216;\"><!ENTITY rsquo \"&#8217;\">" +
    "<!ENTITY ldquo \"&#8220;\"><!ENTITY rdquo \"&#8221;\"><!ENTITY bull \"&#8226;\"><!ENTITY hellip \"&#8230;\">";

  /** A document type declaring the common HTML character entities, for data that uses them. */
  public static DTD getDummyDTD()
  {
    // Builds a new DTD on each call from the declarations above.
    return new DTD("root", ENTITIES);
  }
}
