/* Stand-in for outside code that can't be had: a type of the shared-services sign-in of another vendor's suite (see CSSSystem). */
package com.hyperion.css.common;

public interface CSSUserIF {
    String getToken();

    String getLoginName();
}
