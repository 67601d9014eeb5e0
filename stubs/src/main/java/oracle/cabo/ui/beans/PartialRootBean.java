/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

/** Container that renders only its children. */
public class PartialRootBean extends BaseWebBean
{
  public PartialRootBean() { super("partialRoot"); }
}
