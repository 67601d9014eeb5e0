/*
 * A bound value resolved at render time. Each getValue call looks up the stored key for the
 * rendering context's locale through NLSUtils, passing the stored default text, so one instance
 * follows whichever locale is rendering.
 */
package oracle.apps.xdo.servlet.ui;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.BoundValue;

public class DictionaryBoundValue implements BoundValue
{
  public DictionaryBoundValue(String key, String def)
  {
    mKey = key;
    mDefault = def;
  }

  public Object getValue(RenderingContext context)
  {
    String noExtractKey = mKey;
    String noExtractText = mDefault;
    return NLSUtils.getString(context.getLocaleContext().getLocale(),
                              noExtractKey,
                              noExtractText);
  }

  private String mKey;
  private String mDefault;
}
