/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

public abstract class Cipher {
    /** A cipher for the algorithm and key with the given padding. */
    public static Cipher getInstance(AlgorithmIdentifier alg, SymmetricKey key, Padding padding)
            throws AlgorithmIdentifierException, InvalidKeyException {
        BlockCipher cipher = new BlockCipher() { };
        cipher.initialize(alg, key, padding);
        return cipher;
    }

    /** A cipher without padding: data must come in whole blocks, and decrypting keeps any pad bytes. */
    public static Cipher getInstance(AlgorithmIdentifier alg, SymmetricKey key)
            throws AlgorithmIdentifierException, InvalidKeyException {
        return getInstance(alg, key, null);
    }

    /** Encrypts the data; last=true ends the message (pads and resets). */
    public abstract byte[] encrypt(byte[] data, boolean last) throws CipherException;

    /** Decrypts the data; last=true ends the message (removes the padding, if any, and resets). */
    public abstract byte[] decrypt(byte[] data, boolean last) throws CipherException;
}
