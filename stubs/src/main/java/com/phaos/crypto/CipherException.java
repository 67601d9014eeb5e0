/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

public class CipherException extends Exception {
    public CipherException(String message) {
        super(message);
    }
}
