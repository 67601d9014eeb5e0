/* Stand-in for outside code that can't be had: a type of the shared-services sign-in of another vendor's suite (see CSSSystem). */
package com.hyperion.css;

import java.util.Map;

import com.hyperion.css.common.CSSUserIF;

public interface CSSAPIIF {
    CSSUserIF authenticate(Map context) throws CSSException;
}
