/* Stand-in for outside code that can't be had: a password-protected wallet of named secrets, kept as a PKCS12 java.security.KeyStore in <dir>/ewallet.p12. */
package oracle.security.pki;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The secrets of a wallet: each one a secret-key entry holding a marker byte (so an empty secret
 * still makes a key) and then the UTF-8 bytes of its characters.
 */
public class OracleSecretStore {
    final KeyStore keyStore;
    final char[] password;

    OracleSecretStore(KeyStore keyStore, char[] password) {
        this.keyStore = keyStore;
        this.password = password;
    }

    public boolean containsAlias(String alias) throws GeneralSecurityException {
        return keyStore.isKeyEntry(alias);
    }

    public char[] getSecret(String alias) throws GeneralSecurityException {
        KeyStore.Entry e = keyStore.getEntry(alias, new KeyStore.PasswordProtection(password));
        if (!(e instanceof KeyStore.SecretKeyEntry)) {
            return null;
        }
        SecretKey key = ((KeyStore.SecretKeyEntry)e).getSecretKey();
        CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(key.getEncoded(), 1, key.getEncoded().length - 1));
        char[] secret = new char[chars.remaining()];
        chars.get(secret);
        return secret;
    }

    public void setSecret(String alias, char[] secret) throws GeneralSecurityException {
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
        byte[] raw = new byte[bytes.remaining() + 1];
        raw[0] = 1;
        bytes.get(raw, 1, raw.length - 1);
        keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(new SecretKeySpec(raw, "HmacSHA256")),
                          new KeyStore.PasswordProtection(password));
    }

    public void deleteSecret(String alias) throws GeneralSecurityException {
        keyStore.deleteEntry(alias);
    }
}
