/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;

/** Value of a key of the data object currently being rendered (table row, tree node). */
public class DataBoundValue implements BoundValue
{
  private final Object _key;

  public DataBoundValue(String key) { _key = key; }

  public Object getValue(RenderingContext ctx)
  {
    DataObject data = (ctx instanceof ServletRenderingContext)
      ? ((ServletRenderingContext) ctx).getCurrentDataObject() : null;
    return (data == null) ? null : data.selectValue(ctx, _key);
  }
}
