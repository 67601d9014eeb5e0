/* Stand-in for outside code that can't be had: the small HTTP client library the data calls use, over java.net.HttpURLConnection. */
package HTTPClient;

import java.net.CookieManager;
import java.net.CookiePolicy;

/** Keeps the cookies servers set, for all connections of the JVM, under one policy. */
public class CookieModule {
    static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    /** Sets which cookies are kept; null accepts every cookie without asking. */
    public static void setCookiePolicyHandler(CookiePolicy policy) {
        COOKIES.setCookiePolicy(policy == null ? CookiePolicy.ACCEPT_ALL : policy);
    }
}
