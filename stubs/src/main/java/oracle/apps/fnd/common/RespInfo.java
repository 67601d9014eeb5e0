/* Stand-in for outside code that can't be had: the suite sign-on of another application server (not available here; sign-on through it fails with a clear message). */
package oracle.apps.fnd.common;

/** One responsibility of a signed-on user: its key and display name. */
public class RespInfo {
    private final String respKey;
    private final String responsibilityName;

    public RespInfo(String respKey, String responsibilityName) {
        this.respKey = respKey;
        this.responsibilityName = responsibilityName;
    }

    public String getRespKey() {
        return respKey;
    }

    public String getResponsibilityName() {
        return responsibilityName;
    }
}
