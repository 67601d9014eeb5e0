/* Stand-in for outside code that can't be had: MIME header-word encoding, handed on to javax.mail's MimeUtility. */
package oracle.apps.fnd.i18n.common.util;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

public class MimeUtil {
    /** RFC 2047 encoded-word of the text in the charset, encoding "B" (Base64) or "Q". */
    public static String encodeHeader(String text, String charset, String encoding) throws UnsupportedEncodingException {
        return MimeUtility.encodeText(text, charset, encoding);
    }
}
