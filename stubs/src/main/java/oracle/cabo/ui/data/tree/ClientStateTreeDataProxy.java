/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data.tree;

/** Tree state holder; expanding and collapsing happen in the browser, so nothing here is posted. */
public class ClientStateTreeDataProxy
{
  private final String _destination;

  public ClientStateTreeDataProxy(String destination, String state, String node, String selection)
  {
    _destination = destination;
  }

  public String getDestination() { return _destination; }
}
