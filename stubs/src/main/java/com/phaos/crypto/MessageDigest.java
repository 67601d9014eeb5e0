/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

public class MessageDigest {
    private final java.security.MessageDigest digest;
    private byte[] bits;

    private MessageDigest(java.security.MessageDigest digest) {
        this.digest = digest;
    }

    public static MessageDigest getInstance(AlgorithmIdentifier alg) throws AlgorithmIdentifierException {
        try {
            return new MessageDigest(java.security.MessageDigest.getInstance(alg.jcaName));
        } catch (NoSuchAlgorithmException e) {
            throw new AlgorithmIdentifierException("No digest for " + alg);
        }
    }

    /** Adds the UTF-8 bytes of the text. */
    public void update(String text) {
        digest.update(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Finishes the digest of all that was added; getDigestBits then returns it. */
    public void computeCurrent() {
        bits = digest.digest();
    }

    public byte[] getDigestBits() {
        return bits;
    }
}
