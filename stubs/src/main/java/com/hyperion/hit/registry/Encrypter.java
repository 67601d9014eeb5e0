/* Stand-in for outside code that can't be had: the suite's encryption of the registry password in reg.properties; AES with a key of this stand-in's own, Base64 text. Only values it wrote can be read back. */
package com.hyperion.hit.registry;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypter {
    private static final String KEY_PHRASE = "registry password stand-in";

    public static String encryptString(String text) {
        return text == null ? null
            : Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptString(String text) {
        return text == null ? null
            : new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Not a value this encrypter wrote", e);
        }
    }
}
