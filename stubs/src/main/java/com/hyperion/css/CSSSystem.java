/* Stand-in for outside code that can't be had: the shared-services sign-in and registry of another vendor's suite (no such server here; every call fails with a clear message). */
package com.hyperion.css;

import java.util.Map;

public class CSSSystem {
    private CSSSystem() {
    }

    public static CSSSystem getInstance(Map context, String home) throws CSSException {
        throw new CSSException("The shared sign-in service is not available on this server");
    }

    public CSSAPIIF getCSSAPI() throws CSSException {
        throw new CSSException("The shared sign-in service is not available on this server");
    }
}
