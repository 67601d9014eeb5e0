/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.partial;

import java.util.LinkedHashSet;
import java.util.Set;

/** Ids of the elements a partial-page response replaces. */
public class PartialPageContext
{
  private final Set<String> _targets = new LinkedHashSet<String>();

  public void addPartialTarget(String id) { _targets.add(id); }

  public Set<String> getPartialTargets() { return _targets; }
}
