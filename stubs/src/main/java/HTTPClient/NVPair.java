/* Stand-in for outside code that can't be had: the small HTTP client library the data calls use, over java.net.HttpURLConnection. */
package HTTPClient;

/** A name/value pair of form data. */
public class NVPair {
    final String name;
    final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
