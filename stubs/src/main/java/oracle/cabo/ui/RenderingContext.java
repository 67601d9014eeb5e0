/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui;

import oracle.cabo.share.nls.LocaleContext;

public interface RenderingContext
{
  LocaleContext getLocaleContext();
  void setProperty(String namespace, Object key, Object value);
}
