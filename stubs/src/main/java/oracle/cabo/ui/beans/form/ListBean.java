/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.state.DefaultMultipleSelection;

/** select element showing several rows, optionally with multiple selection. */
public class ListBean extends ChoiceBean
{
  public ListBean() { }

  public String getLocalName() { return "list"; }

  public void setMultiple(boolean multiple) { setAttributeValue("multiple", Boolean.valueOf(multiple)); }

  public void setSize(int size) { setAttributeValue("size", Integer.valueOf(size)); }

  /** The size set, else the number of options. */
  public int getSize()
  {
    Object size = getAttributeValue("size");
    if (size instanceof Integer) return ((Integer) size).intValue();
    int n = 0;
    for (int i = 0; i < getIndexedChildCount(null); i++)
      if (getIndexedChild(null, i) instanceof OptionBean) n++;
    return n;
  }

  public void setSelection(DefaultMultipleSelection selection) { setAttributeValue("selection", selection); }
}
