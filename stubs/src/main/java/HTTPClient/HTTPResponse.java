/* Stand-in for outside code that can't be had: the small HTTP client library the data calls use, over java.net.HttpURLConnection. */
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The answer to one request: status, reason and body (read once, kept for getText). */
public class HTTPResponse {
    private final HttpURLConnection conn;
    private final int status;
    private final String reason;
    private InputStream body;
    private byte[] data;

    HTTPResponse(HttpURLConnection conn) throws IOException {
        this.conn = conn;
        this.status = conn.getResponseCode();
        this.reason = conn.getResponseMessage();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        this.body = in == null ? new ByteArrayInputStream(new byte[0]) : in;
    }

    public int getStatusCode() throws IOException, ModuleException {
        return status;
    }

    public String getReasonLine() throws IOException, ModuleException {
        return reason == null ? "" : reason;
    }

    /** The body as text, in the charset the Content-Type names (ISO-8859-1 when it names none). */
    public String getText() throws IOException, ModuleException {
        if (data == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            try {
                while ((n = body.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                body.close();
            }
            data = out.toByteArray();
            body = new ByteArrayInputStream(data);
        }
        return new String(data, charset(conn.getContentType()));
    }

    public InputStream getInputStream() throws IOException, ModuleException {
        return body;
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "ISO-8859-1";
    }
}
