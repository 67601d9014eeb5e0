/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

public class InvalidKeyException extends Exception {
    public InvalidKeyException(String message) {
        super(message);
    }
}
