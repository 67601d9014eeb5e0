/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.nav;

/** Row of sub-tab links. */
public class SubTabBarBean extends TabBarBean
{
  public String getLocalName() { return "subTabBar"; }

  protected String tabClass() { return "uixSubTabs"; }
}
