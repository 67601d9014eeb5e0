/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

public class AlgID {
    public static final AlgorithmIdentifier aes128_ECB = new AlgorithmIdentifier("AES", "ECB", 128);
    public static final AlgorithmIdentifier md5 = new AlgorithmIdentifier("MD5", null, 0);
    public static final AlgorithmIdentifier DES_EDE3_CBC = new AlgorithmIdentifier("DESede", "CBC", 192);
}
