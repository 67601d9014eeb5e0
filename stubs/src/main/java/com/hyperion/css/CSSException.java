/* Stand-in for outside code that can't be had: a type of the shared-services sign-in of another vendor's suite (see CSSSystem). */
package com.hyperion.css;

public class CSSException extends Exception {
    public CSSException(String message) {
        super(message);
    }
}
