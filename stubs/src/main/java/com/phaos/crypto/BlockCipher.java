/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** A block cipher over javax.crypto.Cipher; a running message continues until a call with last=true. */
public abstract class BlockCipher extends Cipher {
    private AlgorithmIdentifier alg;
    private SecretKeySpec key;
    private String transformation;
    private byte[] iv;
    private javax.crypto.Cipher running;
    private int runningMode;

    public void initialize(AlgorithmIdentifier alg, SymmetricKey key, Padding padding)
            throws AlgorithmIdentifierException, InvalidKeyException {
        if (alg == null || alg.mode == null) {
            throw new AlgorithmIdentifierException("Not a block cipher: " + alg);
        }
        String t = alg.jcaName + "/" + alg.mode + "/" + (padding == null ? "NoPadding" : padding.jcaName);
        try {
            javax.crypto.Cipher.getInstance(t);
        } catch (GeneralSecurityException e) {
            throw new AlgorithmIdentifierException("No cipher for " + t);
        }
        if (key == null || key.getBytes().length * 8 != alg.keyBits) {
            throw new InvalidKeyException("Key does not fit " + alg);
        }
        this.alg = alg;
        this.key = new SecretKeySpec(key.getBytes(), alg.jcaName);
        this.transformation = t;
        this.running = null;
    }

    public int getBlockSize() {
        return "AES".equals(alg == null ? null : alg.jcaName) ? 16 : 8;
    }

    public void setIV(byte[] iv) {
        this.iv = iv == null ? null : iv.clone();
        this.running = null;
    }

    public byte[] encrypt(byte[] data, boolean last) throws CipherException {
        return encrypt(data, 0, data.length, last);
    }

    public byte[] decrypt(byte[] data, boolean last) throws CipherException {
        return decrypt(data, 0, data.length, last);
    }

    public byte[] encrypt(byte[] data, int off, int len, boolean last) throws CipherException {
        return run(javax.crypto.Cipher.ENCRYPT_MODE, data, off, len, last);
    }

    public byte[] decrypt(byte[] data, int off, int len, boolean last) throws CipherException {
        return run(javax.crypto.Cipher.DECRYPT_MODE, data, off, len, last);
    }

    /** Forgets the key and the IV. */
    public void erase() {
        if (iv != null) {
            Arrays.fill(iv, (byte)0);
        }
        key = null;
        iv = null;
        running = null;
    }

    private byte[] run(int mode, byte[] data, int off, int len, boolean last) throws CipherException {
        if (key == null) {
            throw new CipherException("Cipher not initialized");
        }
        try {
            if (running == null || runningMode != mode) {
                running = javax.crypto.Cipher.getInstance(transformation);
                if ("ECB".equals(alg.mode)) {
                    running.init(mode, key);
                } else if (iv != null) {
                    running.init(mode, key, new IvParameterSpec(iv));
                } else {
                    throw new CipherException("No IV set for " + alg);
                }
                runningMode = mode;
            }
            byte[] out;
            if (last) {
                out = running.doFinal(data, off, len);
                running = null;
            } else {
                out = running.update(data, off, len);
            }
            return out == null ? new byte[0] : out;
        } catch (GeneralSecurityException e) {
            running = null;
            throw new CipherException(e.toString());
        }
    }
}
