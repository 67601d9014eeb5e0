/* Stand-in for outside code that can't be had: the shared-services sign-in and registry of another vendor's suite (no such server here; every call fails with a clear message). */
package com.hyperion.css.common;

public interface CSSUserIF {
    String getToken();

    String getLoginName();
}
