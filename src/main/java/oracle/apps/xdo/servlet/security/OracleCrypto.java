/*
 * Encrypts and decrypts strings with a 128-bit AES key in ECB mode, held in m_key for the life of
 * the object. The constructor loads the key once. It comes either from a class named by a system
 * property that implements java.security.Key, or from a key resource read through the global
 * ConfigProvider, which is created and stored on first use. When a server password property is
 * set, the stored key is XOR-masked with the MD5 digest of that password and kept in a separate
 * resource. If no key can be loaded, encrypt and decrypt log and return null instead of throwing.
 */
package oracle.apps.xdo.servlet.security;

import com.phaos.crypto.AlgID;
import com.phaos.crypto.AlgorithmIdentifier;
import com.phaos.crypto.AlgorithmIdentifierException;
import com.phaos.crypto.Cipher;
import com.phaos.crypto.CipherException;
import com.phaos.crypto.InvalidKeyException;
import com.phaos.crypto.MessageDigest;
import com.phaos.crypto.Padding;
import com.phaos.crypto.SymmetricKey;
import com.phaos.crypto.SymmetricKeyGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;

public class OracleCrypto {
    /**
     * Algorithm used to wrap keys from either source and for every encrypt and decrypt call.
     */
    private AlgorithmIdentifier m_algID = AlgID.aes128_ECB;
    /**
     * System property naming a class whose no-argument instance supplies the key bytes; it takes
     * precedence over the key files.
     */
    private final String KEY_CLASS = "xdo.key.class";
    /**
     * System property with the password; only a value that is non-blank after trimming switches to
     * the masked key resource.
     */
    private final String KEY_PASSWORD = "xdo.server.password";
    /**
     * Unmasked key resource, used when no password is set; with a password it is read once to
     * migrate an existing key into the masked resource.
     */
    private final String KEY_FILE = "/Security/.symder";
    private final String ENCRYPTED_KEY_FILE = "/Security/.esymder";
    /**
     * Stays null when loading fails, which encrypt and decrypt check before doing any work.
     */
    private SymmetricKey m_key;

    /**
     * Key loading happens eagerly here, so a lock or resource failure surfaces only as a null key
     * and a log entry, not as an exception.
     */
    public OracleCrypto() {
        loadKey();
    }

    /**
     * Used when no stored key exists; loadKeyFromFile writes its bytes so later instances read the
     * same key back.
     */
    private SymmetricKey generateKey() {
        SymmetricKeyGenerator skg =
            SymmetricKeyGenerator.getInstance(AlgID.aes128_ECB);
        SymmetricKey sk = skg.generateKey();
        return sk;
    }

    public byte[] encrypt(String s) throws InvalidKeyException,
                                           AlgorithmIdentifierException,
                                           CipherException {
        if ((m_key == null) || (s == null)) {
            Logger.log("Can not encrypt: key or original message is null",
                       5);
            return null;
        }

        // PKCS5 pads the plaintext up to the 16-byte AES block, so the 12-byte "hello ni hao"
        // gives 16 bytes of ciphertext and a 16-byte message gives 32; getBytes uses the platform
        // default charset, which callers need again to turn decrypted bytes into text.
        Cipher cipher = Cipher.getInstance(m_algID, m_key, Padding.PKCS5);
        return cipher.encrypt(s.getBytes(), true);
    }

    public byte[] decrypt(byte[] enc) throws InvalidKeyException,
                                             AlgorithmIdentifierException,
                                             CipherException {
        if ((m_key == null) || (enc == null)) {
            Logger.log("Can not decrypt: key or secret is null",
                       5);
            return null;
        }

        // Same algorithm and key as encrypt; the result is raw bytes that the caller must decode.
        Cipher cipher = Cipher.getInstance(m_algID, m_key);
        return cipher.decrypt(enc, true);
    }

    /**
     * MD5 gives 16 bytes, the same length as the AES-128 key, so as an XOR mask it covers every
     * key byte; null input gives null.
     */
    private byte[] computeDigest(String s) throws AlgorithmIdentifierException {
        if (s == null) {
            return null;
        }
        MessageDigest md = MessageDigest.getInstance(AlgID.md5);
        md.update(s);
        md.computeCurrent();
        return md.getDigestBits();
    }

    private void loadKey() {
        String keyClassName = System.getProperty(KEY_CLASS);
        Key key = null;
        byte[] buf = null;
        // Falls back to the file key when the property is unset or testClass cannot produce a Key.
        if ((keyClassName != null) &&
            ((key = testClass(keyClassName)) != null)) {
            buf = loadKeyFromClass(key);
        } else {
            buf = loadKeyFromFile();
        }

        // Null from both sources leaves m_key null.
        if (buf != null) {
            m_key = new SymmetricKey(buf, m_algID);
        }
    }

    private byte[] loadKeyFromClass(Key key) {
        // The encoded bytes are used as they are; their length is not checked here, unlike the
        // file path, which requires 16.
        return key.getEncoded();
    }

    private byte[] loadKeyFromFile() {
        ConfigProvider config;
        byte[] keyBuf;
        byte[] maskedKey;
        byte[] unmaskedKey;
        String password = System.getProperty(KEY_PASSWORD);
        if (password != null) {
            password = password.trim();
        }
        String keyFile = null;
        boolean passwordFound = false;
        // Because of the trim above, a password of only spaces counts as no password.
        if ((password != null) && (password.length() > 0)) {
            keyFile = ENCRYPTED_KEY_FILE;
            passwordFound = true;
        } else {
            keyFile = KEY_FILE;
        }

        config = GlobalContext.getConfigProvider();
        // The key path is read and possibly written only while this lock is held; the finally
        // block releases it on every return or exception below.
        FileLock lock = config.getLock(keyFile);
        if (lock != null) {
            try {
                Resource r = config.getResource(keyFile);
                // No stored key at the chosen path: migrate the unmasked key when a password is
                // set and .symder exists, otherwise generate a new one.
                if (r == null) {
                    byte[] unencryptedKey = null;
                    Resource unencryptedKeyFile = null;
                    if (passwordFound &&
                        ((unencryptedKeyFile = config.getResource(KEY_FILE)) !=
                         null)) {
                        unencryptedKey =
                                readBytes(unencryptedKeyFile); //read non-encrypted key from .symder
                        // 16 bytes is the AES-128 key length; anything else throws, and the catch
                        // below turns that into a null key.
                        if ((unencryptedKey == null) ||
                            (unencryptedKey.length != 16)) {
                            throw new SecurityException("Key file is corrupted.");
                        }
                    } else {
                        //generate a new key and save it
                        SymmetricKey newKey = generateKey();
                        unencryptedKey = newKey.getBytes();
                    }

                    // Masking is XOR with the digest: key byte 0x3C with digest byte 0x5A is
                    // stored as 0x66, and 0x66 XOR 0x5A gives back 0x3C on the next load; the
                    // unmasked key is what the caller gets.
                    if (passwordFound) {
                        maskedKey =
                                applyMask(unencryptedKey, computeDigest(password));
                        config.writeResource(keyFile,
                                             new ByteArrayInputStream(maskedKey));
                        //persist a encrypted version
                        return unencryptedKey; //return the non-encrypted version
                    }
                    config.writeResource(keyFile, new ByteArrayInputStream(unencryptedKey));
                    return unencryptedKey;
                }
                keyBuf = readBytes(r); //read the stored key (masked if a password is set)
                // A masked key is also 16 bytes, since XOR keeps the length.
                if ((keyBuf == null) || (keyBuf.length != 16)) {
                    throw new SecurityException("Key file is corrupted.");
                }

                if (!passwordFound) {
                    return keyBuf;
                }

                // Applying the same mask again undoes the XOR; a different password yields
                // different bytes, and that is not detected here.
                unmaskedKey = applyMask(keyBuf, computeDigest(password));
                return unmaskedKey;
            } catch (Exception e) {
                Logger.log("Failed to load key", 5);
                Logger.log(e, 4);
                return null;
            } finally {
                lock.release();
            }
        } else {
            Logger.log("Failed to load key: unable to obtain lock.",
                       5);
            return null;
        }
    }

    /**
     * Returns only the bytes one read call delivers, at most 1000; an empty stream gives null,
     * which both callers treat as a corrupted key.
     */
    private byte[] readBytes(Resource r) throws IOException {
        InputStream in = null;
        byte[] keyBuf;
        try {
            in = r.getInputStream();
            byte[] buf = new byte[1000];

            int len = in.read(buf, 0, buf.length);
            if (len <= 0) {
                return null;
            }
            keyBuf = new byte[len];
            System.arraycopy(buf, 0, keyBuf, 0, len);
            return keyBuf;
        } finally {
            IOUtil.closeInputStream(in);
        }
    }

    /**
     * Instantiates through the public no-argument constructor; a missing, inaccessible or
     * non-instantiable class, or one that is not a Key, is logged and gives null.
     */
    private Key testClass(String className) {
        try {
            Class c = Class.forName(className);
            Object o = c.newInstance();
            if (o instanceof Key) {
                return (Key)o;
            } else {
                Logger.log("Key class is not of type java.security.Key: " +
                           className, 5);
                return null;
            }
        } catch (ClassNotFoundException e) {
            Logger.log("Key class not found: " + className, 5);
        } catch (IllegalAccessException e) {
            Logger.log("Key class can not be initialized: " + className + " " +
                       e.getMessage(), 5);
        } catch (InstantiationException e) {
            Logger.log("Key class can not be initialized: " + className + " " +
                       e.getMessage(), 5);
        }

        return null;
    }

    /**
     * Each pair of characters is parsed in base 16, so "0aFF" gives {0x0A, (byte)0xFF = -1}; an
     * odd last character is ignored and a non-hex pair throws NumberFormatException.
     */
    public byte[] hexStringToByteArray(String hexStr) {
        if (hexStr == null) {
            return null;
        }
        byte[] buf = new byte[hexStr.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte)Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2),
                                            16);
        }
        return buf;
    }

    public String byteArrayToHexString(byte[] buf) {
        if (buf == null) {
            return null;
        }
        StringBuffer out;
        byte ch = 0x00;

        // Empty input gives null, not an empty string.
        if ((buf == null) || (buf.length <= 0)) {
            return null;
        }

        out = new StringBuffer(buf.length * 2);

        // Two uppercase digits per byte, high nibble first: for 0xA7 the masked byte is negative,
        // so the unsigned shift of its int value leaves extra high bits, which the cast and the
        // 0x0F mask reduce to 0x0A, giving "A"; the low nibble then gives "7".
        for (int i = 0; i < buf.length; i++) {
            /* First get High byte and append it. */
            ch = (byte)(buf[i] & 0xF0); // Strip off Low byte (zero out)
            ch = (byte)(ch >>> 4); // Shift High byte to Low byte place.
            ch = (byte)(ch & 0x0F); // Clear the sign indicator

            out.append(HEX_CHAR[(int)ch]);

            /* Now get Low byte and append it. */
            ch = (byte)(buf[i] & 0x0F); // Strip off High byte (zero out)

            out.append(HEX_CHAR[(int)ch]);
        }


        String hexStr = new String(out);
        return hexStr;
    }

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static final String[] HEX_CHAR =
    { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D",
      "E", "F" };

    /**
     * mask must be at least as long as buf; the same call both masks and unmasks, because XOR is
     * its own inverse.
     */
    private static byte[] applyMask(byte[] buf,
                                    byte[] mask) { //only do bit-wise xor
        byte[] after = new byte[buf.length];
        for (int i = 0; i < buf.length; i++) {
            int k = (int)(buf[i]) ^ (int)(mask[i]);
            after[i] = (byte)k;
        }
        return after;
    }

    private static void printBytes(byte[] buf) {
        for (int i = 0; i < buf.length; i++) {
            System.out.print(buf[i]);
        }
        System.out.print("\n");
    }

    /**
     * Prints a digest, masks and unmasks a freshly generated key, then round-trips a short string;
     * constructing the object first also runs normal key loading.
     */
    public static void main(String[] args) throws
        AlgorithmIdentifierException {
        OracleCrypto crypto = new OracleCrypto();
        byte[] digest = crypto.computeDigest("secret");
        System.out.println("Digest length =" + digest.length);
        System.out.println("Digest =" + crypto.byteArrayToHexString(digest));

        String password = "hello ni hao";
        SymmetricKey key = crypto.generateKey();
        // Replacing m_key makes the encrypt and decrypt below use the generated key whether or not
        // loading succeeded.
        crypto.m_key = key;
        byte[] encoded = key.getEncoded();
        System.out.println("Key length =" + encoded.length);
        System.out.println("key =" + crypto.byteArrayToHexString(encoded));

        byte[] encbuf = applyMask(encoded, digest);
        System.out.println("Encrypted key =" +
                           crypto.byteArrayToHexString(encbuf));
        byte[] decbuf = applyMask(encbuf, digest);
        System.out.println("Decrypted key =" +
                           crypto.byteArrayToHexString(decbuf));

        try {
            byte[] enc = new byte[0];
            enc = crypto.encrypt(password);
            System.out.println("Encrypted =" + crypto.byteArrayToHexString(enc));
            byte[] dec = crypto.decrypt(enc);
            System.out.println("Decrypted:" + new String(dec).trim());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (AlgorithmIdentifierException e) {
            e.printStackTrace();
        } catch (CipherException e) {
            e.printStackTrace();
        }
    }
}
