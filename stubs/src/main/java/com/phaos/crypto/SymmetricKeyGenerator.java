/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public class SymmetricKeyGenerator {
    private final AlgorithmIdentifier alg;
    private final KeyGenerator generator;

    private SymmetricKeyGenerator(AlgorithmIdentifier alg, KeyGenerator generator) {
        this.alg = alg;
        this.generator = generator;
    }

    public static SymmetricKeyGenerator getInstance(AlgorithmIdentifier alg) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(alg.jcaName);
            generator.init(alg.keyBits);
            return new SymmetricKeyGenerator(alg, generator);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("No key generator for " + alg, e);
        }
    }

    public SymmetricKey generateKey() {
        return new SymmetricKey(generator.generateKey().getEncoded(), alg);
    }
}
