/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui;

import java.io.IOException;

public interface UINode
{
  String getLocalName();
  int getIndexedChildCount(RenderingContext ctx);
  UINode getIndexedChild(RenderingContext ctx, int i);
  Object getAttributeValue(RenderingContext ctx, AttributeKey key);
  void render(RenderingContext ctx) throws IOException;
}
