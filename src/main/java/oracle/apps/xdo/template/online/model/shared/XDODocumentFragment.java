/*
 * Class with no fields or behaviour beyond a no-argument constructor.
 */
package oracle.apps.xdo.template.online.model.shared;

public class XDODocumentFragment {
    public XDODocumentFragment() {
    }
}
