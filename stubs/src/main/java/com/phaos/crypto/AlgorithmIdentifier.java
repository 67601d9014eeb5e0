/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

/** Names an algorithm by its JCA name, its mode (block ciphers) and its key size in bits. */
public class AlgorithmIdentifier {
    final String jcaName;
    final String mode;
    final int keyBits;

    AlgorithmIdentifier(String jcaName, String mode, int keyBits) {
        this.jcaName = jcaName;
        this.mode = mode;
        this.keyBits = keyBits;
    }

    public String toString() {
        return mode == null ? jcaName : jcaName + "/" + mode;
    }
}
