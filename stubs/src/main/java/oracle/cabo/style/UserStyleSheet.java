/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.style;

import oracle.bali.share.collection.ArrayMap;

/** Named set of selector styles (held only; the stand-in renders its own style block). */
public class UserStyleSheet
{
  private final String _name;
  private final ArrayMap _styles;
  private final ArrayMap _namedStyles;

  public UserStyleSheet(String name, ArrayMap styles, ArrayMap namedStyles)
  {
    _name = name;
    _styles = styles;
    _namedStyles = namedStyles;
  }
}
