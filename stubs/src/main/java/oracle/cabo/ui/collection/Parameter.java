/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.collection;

import oracle.cabo.ui.data.BoundValue;

/** Extra request parameter of an action; its value is resolved when the owner renders. */
public class Parameter
{
  private String _key;
  private BoundValue _valueBinding;

  public void setKey(String key) { _key = key; }

  public String getKey() { return _key; }

  public void setValueBinding(BoundValue value) { _valueBinding = value; }

  public BoundValue getValueBinding() { return _valueBinding; }
}
