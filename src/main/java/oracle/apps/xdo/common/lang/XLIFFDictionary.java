/*
 * Parses an XLIFF stream once, in the constructor, and keeps each trans-unit's target text under
 * its keyword, so lookup is a plain map read that getString can run along the parent chain.
 */
package oracle.apps.xdo.common.lang;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.common.xliff.CommonXLIFFUtil;
import oracle.apps.xdo.common.xliff.TransUnit;

/**
 * Message dictionary read from an XLIFF document; keys are the trans-unit ids.
 */
public class XLIFFDictionary extends MessageDictionary
{
  private final Map mMessages = new HashMap();

  public XLIFFDictionary(InputStream in) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    // A document with a DOCTYPE declaration makes the constructor throw.
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Map units = CommonXLIFFUtil.XLIFF2TransUnits(f.newDocumentBuilder().parse(in));
    for (Iterator it = units.values().iterator(); it.hasNext(); )
    {
      TransUnit u = (TransUnit) it.next();
      // A later unit with the same keyword replaces an earlier one; a null target makes lookup
      // return null, so the parent is asked next.
      mMessages.put(u.getKeyword(), u.getTargetValue());
    }
  }

  protected String lookup(String key)
  {
    return (String) mMessages.get(key);
  }
}
