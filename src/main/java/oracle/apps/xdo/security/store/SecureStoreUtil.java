/*
 * Keeps per-user secrets in an Oracle wallet that stays on disk inside a wrapper file. The wrapper
 * holds an encrypted wallet password (8 IV bytes, a 2-byte length, the remaining ciphertext)
 * followed by the raw wallet bytes. getWallet unpacks the wrapper into the wallet file, decrypts
 * the password and opens the wallet. getSecret and setSecret then read or write entries under a
 * SHA-1 alias of group and user. saveStore packs the saved wallet back into the wrapper and then
 * deletes the wallet files, so each write must be followed by it, as setSecret and createStore do.
 */
package oracle.apps.xdo.security.store;

import com.phaos.crypto.AlgID;
import com.phaos.crypto.AlgorithmIdentifier;
import com.phaos.crypto.BlockCipher;
import com.phaos.crypto.DES_EDE;
import com.phaos.crypto.Padding;
import com.phaos.crypto.SymmetricKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.security.SHA1;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleWallet;

public class SecureStoreUtil {
    /**
     * File name the wallet library reads and writes in the directory; it exists only between
     * getWallet unpacking it and the deletes that follow.
     */
    private final static String WALLET_NAME = "ewallet.p12";
    /**
     * The wrapper name is "xdo", then the dotted number with its dots turned into underscores,
     * then ".ses".
     */
    private final static String XDO_WALLET_NAME = "xdo" + 
                                            "10.1.3.4.0".replace('.','_') +
                                            ".ses";
    /**
     * The bytes of this phrase, repeated or cut to 24 bytes by normalizeKey, form the triple-DES
     * key for the wallet password stored in the wrapper.
     */
    private final static String ALMIGHTY_PASSWORD = "first chicken and egg!";
    
    public final static String getSecret(String directory,
                                         String username, String group) throws Exception {
        // The single-pair form wraps its arguments in one-element arrays and returns the only
        // result, which is null when nothing is stored under that pair.
        return getSecret(directory, new String[] {username}, new String[] {group})[0];
    }
    
    public final static String[] getSecret(String directory,
                                           String[] usernames, String[] groups) throws Exception {
        OracleWallet wallet = new OracleWallet();
        getWallet(wallet, directory);
        OracleSecretStore store = wallet.getSecretStore();
        
        // Only indexes present in both arrays are read, e.g. 3 usernames and 2 groups give 2
        // results, matched by position.
        int len = (usernames.length > groups.length) ? groups.length : usernames.length;
        String[] secret = new String[len];
        String alias = null;
        
        for (int i = 0; i < len; i++) {
            alias = getAlias(usernames[i], groups[i]);
            if (store.containsAlias(alias)) {
                secret[i] = new String(store.getSecret(alias));
            } else {
                // A missing alias yields null at that index rather than an exception.
                secret[i] = null;
            }       
        }
        try{
            // Removes the unpacked wallet so only the wrapper stays on disk; a failure here is
            // swallowed and the secrets are still returned.
            wallet.deleteWallet();
        }catch (Exception e) {
        }
        wallet = null;
        alias = null;
    
        return secret;        
    }
    
    public final static void setSecret(String directory,
                                       String username, String group, 
                                       String secret) throws Exception {
        setSecret(directory, new String[] {username}, new String[] {group}, new String[] {secret});
    }

    public final static void setSecret(String directory,
                                       String[] usernames, String[] groups, 
                                       String[] secrets) throws Exception {
        OracleWallet wallet = new OracleWallet();
        // The decrypted password is kept so saveStore can encrypt it again into the new wrapper.
        String spwd = getWallet(wallet, directory);
        OracleSecretStore store = wallet.getSecretStore();
    
        // The count is the shortest of the three arrays, e.g. 2 users, 3 groups and 1 secret write
        // a single entry.
        int len = (usernames.length > groups.length) ? groups.length : usernames.length;
        if ( len > secrets.length ) {
            len = secrets.length;
        }
        String alias;

        for (int i = 0; i < len; i++) {
            alias = getAlias(usernames[i], groups[i]);
            if (store.containsAlias(alias)) {
                store.deleteSecret(alias);
            }
            // A null secret throws here, after earlier entries were already changed in memory but
            // before anything is saved.
            store.setSecret(alias, secrets[i].toCharArray());
        }        
        
        wallet.setSecretStore(store);
        // save writes the updated wallet file back into its directory, and saveStore then copies
        // that file into the wrapper.
        wallet.save();
        
        saveStore(wallet, directory, spwd);
        
    }
    
    public final static void createStore(String directory, String password) throws Exception {

        OracleWallet wallet = new OracleWallet();
        // The new wallet is written to the directory under the given password, then wrapped with
        // that same password encrypted.
        wallet.create(password.toCharArray());
        wallet.saveAs(directory);
        
        saveStore(wallet, directory, password);        
    }
    
    /* Get wallet for use and return the password of the wallet */
    private final static String getWallet(OracleWallet wallet,
                                          String directory) throws Exception {
        FileInputStream fis = null;
        DataInputStream dis = null;
        FileOutputStream fos = null;

        // The first 8 bytes are the IV block of the encrypted password and are read before the
        // length field that follows them.
        byte[] first8 = new byte[8];
        int length = 0;
        byte[] buffer = new byte[1024 * 16]; 
        byte[] plain = null;
        
        try {
            File xdofile = new File(directory, XDO_WALLET_NAME);                                               
            fis = new FileInputStream(xdofile);
            dis = new DataInputStream(fis);
            dis.readFully(first8);
        
            // The stored length counts the whole IV-plus-ciphertext blob, including the 8 bytes
            // already read.
            length = dis.readShort();
            
            // The blob must be longer than its IV and shorter than the file size minus 12, e.g. a
            // 24-byte blob in a 1,000-byte file passes; anything else is reported as an invalid
            // file.
            if ( length < (xdofile.length() - 12) && length > 8 ) {
                byte[] password = new byte[length];
                // Rebuilds the exact blob that encryptDesEde produced: the 8 bytes already read,
                // then the remaining length minus 8.
                System.arraycopy(first8, 0, password, 0, 8);
                dis.readFully(password, 8, length - 8);
                plain = decryptDesEde(password, ALMIGHTY_PASSWORD.getBytes());
            } else {
                throw new IOException("Invalid xdo ses file");
            }

            // Every byte after the blob is copied unchanged into the wallet file, replacing any
            // file of that name.
            fos = new FileOutputStream(new File(directory, WALLET_NAME));
        
            int i;
            while ((i = dis.read(buffer)) >= 0 ) {
                fos.write(buffer, 0, i);
            }
        
            // close the streams using close method
            dis.close();
            dis = null;
            fis.close();
            fis = null;
            fos.close();
            fos = null;
        } catch (Exception e) {
            throw e;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                    dis = null ;
                }
            }    
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    fis = null ;
                }
            }    
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    fos = null ;
                }
            }    
                
            buffer = null;    
        }
        
        // plain is set whenever this line is reached, because every failure above throws first;
        // the default charset matches the getBytes call in saveStore.
        String plainpwd = new String(plain, 0, plain.length);
        
        // Opening reads the wallet file just written; the password is returned so setSecret can
        // pass it on to saveStore.
        wallet.open(directory, plainpwd.toCharArray());
        
        return plainpwd;
    }

    private final static String getAlias(String username, String group) {
        // Hashes the group, then "$", then the username, e.g. group g1 and user u hash "g1$u", so
        // the same pair always maps to the same hex alias.
        SHA1 sha1 = new SHA1();
        sha1.init();
        sha1.updateString(group);
        sha1.updateString("$");
        sha1.updateString(username);
        sha1.finish();
        return sha1.toHexString(true);
    }
    
    private final static void saveStore(OracleWallet wallet, String directory, String password) throws Exception {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        DataOutputStream dos = null;
        byte[] buffer = new byte[1024 * 16];
        // Encrypted once up front; the result is 8 IV bytes followed by the ciphertext.
        byte[] indanger = encryptDesEde(password.getBytes(), ALMIGHTY_PASSWORD.getBytes());
        
        try {
            fis = new FileInputStream(new File(directory, WALLET_NAME));
            fos = new FileOutputStream(new File(directory, XDO_WALLET_NAME));
            dos = new DataOutputStream(fos);
            
            // Writes the first 8 bytes, a big-endian 2-byte total length, the rest of the blob,
            // and then the wallet bytes, which is the order getWallet reads them back.
            dos.write(indanger, 0, 8);
            dos.writeShort((short)indanger.length);
            dos.write(indanger, 8, indanger.length-8);
            int i;
            while ((i = fis.read(buffer)) >= 0 ) {
                dos.write(buffer, 0, i);
            }
            fis.close();
            fis = null;
            dos.close();
            dos = null;
            fos.close();
            fos = null;
        } catch (Exception e) {
            throw e;
        } finally {
            if(fis != null ) {
                try {fis.close();} catch (Exception e) {fis = null;}
            }
            if(dos != null) {
                try {dos.close();} catch (Exception e) {dos = null;}
            }
            if(fos != null ) {
                try{fos.close();} catch (Exception e) {fos = null;}
            }
            // Both on-disk wallet forms are deleted whether or not the copy succeeded, and errors
            // are ignored, leaving the wrapper as the stored copy.
            if(wallet != null ) {
                try{wallet.deleteSSOWallet();} catch (Exception e) {}   
                try{wallet.deleteWallet();} catch (Exception e) {}   
            }
            buffer = null;
        }
    }
    
    private final static byte[] encryptDesEde(byte[] plaintext, 
                                              byte[] key) throws Exception {
        BlockCipher cipher = createDesEdeCipher(key);
        // The IV is the block size (8 for DES-EDE) of a SHA-1 digest of the current time, and it
        // travels in front of the ciphertext.
        byte[] iv = createIV(cipher.getBlockSize());
        cipher.setIV(iv);
        byte[] encryptedText = cipher.encrypt(plaintext, 0, plaintext.length, true);
        byte[] result = new byte[iv.length + encryptedText.length];
          
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encryptedText, 0, result, iv.length, encryptedText.length);

        // Clean up
        encryptedText = null;
        iv = null;
        cipher.erase();
        cipher = null;      
            
        return result;
    } 

    private final static byte[] decryptDesEde(byte[] shadow,
                                        byte[] key) throws Exception {
        BlockCipher cipher = createDesEdeCipher(key);
        byte[] iv = new byte[cipher.getBlockSize()];
        int il = iv.length;
        // The first block of the input is the IV, and the rest is decrypted as ciphertext.
        System.arraycopy(shadow, 0, iv, 0, il);
        cipher.setIV(iv);
        byte[] plaintext = cipher.decrypt(shadow, iv.length, shadow.length - il, true);

        // Clean up
        iv = null;
        cipher.erase();
        cipher = null;      
            
        return plaintext;
    }   
    
    private final static BlockCipher createDesEdeCipher(byte[] key) throws Exception {
        AlgorithmIdentifier aid = AlgID.DES_EDE3_CBC;
        // The key is stretched or cut to 24 bytes, the triple-DES key length.
        SymmetricKey skey = new SymmetricKey(normalizeKey(key, 24));
        BlockCipher cipher = new DES_EDE();
        cipher.initialize(AlgID.DES_EDE3_CBC, skey, Padding.PKCS5);  

        return cipher;
    }
  
    private final static byte[] createIV(int length) {
        // With no seed, createKey hashes the decimal text of the current millisecond time, so
        // calls made in different milliseconds get different IVs.
        return createKey(null, length);
    }
    
    private final static byte[] createKey(byte[] initkey, int length) {
        if (initkey == null) {
            long ct = System.currentTimeMillis();
            initkey = String.valueOf(ct).getBytes();
        }
        SHA1 hash = new SHA1();
        hash.init();
        hash.update(initkey);
        hash.finish();
            
        byte[] iv = new byte[length];
        // Copies the smaller of the requested length and the digest length; any further bytes stay
        // zero.
        System.arraycopy(hash.result, 
                         0, 
                         iv, 
                         0, 
                         ((length < hash.result.length) ? length : hash.result.length));
        return iv;
    }        

    private final static byte[] normalizeKey(byte[] key, int length) {
        int kl = key.length;
        byte[] result = new byte[length];
        
        // Repeats the key to fill the length, e.g. a 10-byte key fills bytes 0-9 and 10-19, then
        // its first 4 bytes fill 20-23; a longer key is cut to its first length bytes.
        for (int i = 0; i < length; i += kl) {
            System.arraycopy(key, 0, result, i, ((i + kl) > length ? (length -i) : kl));
        }

        return result;
    }
    
    public final static void main(String[] args) throws Exception {
        // "-create" followed by a password builds a new store in the current directory. With no
        // arguments it stores and reads back a sample secret there, which needs an existing store.
        // Any other arguments do nothing.
        if (args.length > 0 ) {
            if ("-create".equals(args[0]) && args.length > 1) {
                createStore(".", args[1]);
            }
        } else {
            setSecret(".", "sampleuser", "group1", "secret stuff");
            Logger.log(new String(getSecret(".", "sampleuser", "group1")), 5);
        }
    }
}
