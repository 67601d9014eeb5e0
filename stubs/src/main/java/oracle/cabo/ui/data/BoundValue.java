/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

public interface BoundValue
{
  Object getValue(RenderingContext ctx);
}
