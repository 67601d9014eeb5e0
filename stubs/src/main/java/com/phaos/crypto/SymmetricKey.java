/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

import javax.crypto.SecretKey;

/** The raw bytes of a secret key, and the algorithm it is for when known. */
public class SymmetricKey implements SecretKey {
    private final byte[] bytes;
    private final AlgorithmIdentifier alg;

    public SymmetricKey(byte[] bytes) {
        this(bytes, null);
    }

    public SymmetricKey(byte[] bytes, AlgorithmIdentifier alg) {
        this.bytes = bytes.clone();
        this.alg = alg;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public byte[] getEncoded() {
        return bytes.clone();
    }

    public String getAlgorithm() {
        return alg == null ? "RAW" : alg.jcaName;
    }

    public String getFormat() {
        return "RAW";
    }
}
