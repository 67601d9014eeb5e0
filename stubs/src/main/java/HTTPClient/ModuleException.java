/* Stand-in for outside code that can't be had: the small HTTP client library the data calls use, over java.net.HttpURLConnection. */
package HTTPClient;

/** A request could not be handled by one of the client's modules (e.g. authorization). */
public class ModuleException extends Exception {
    public ModuleException(String message) {
        super(message);
    }
}
