/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

public class AlgorithmIdentifierException extends Exception {
    public AlgorithmIdentifierException(String message) {
        super(message);
    }
}
