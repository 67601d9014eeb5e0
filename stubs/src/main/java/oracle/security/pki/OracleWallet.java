/* Stand-in for outside code that can't be had: a password-protected wallet of named secrets, kept as a PKCS12 java.security.KeyStore in <dir>/ewallet.p12. */
package oracle.security.pki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class OracleWallet {
    static final String WALLET_FILE = "ewallet.p12";
    static final String SSO_WALLET_FILE = "cwallet.sso";

    private OracleSecretStore store;
    private String directory;

    public void create(char[] password) throws GeneralSecurityException, IOException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, password);
        store = new OracleSecretStore(ks, password.clone());
        directory = null;
    }

    /** Opens <directory>/ewallet.p12 with the password. */
    public void open(String directory, char[] password) throws GeneralSecurityException, IOException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(directory, WALLET_FILE));
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        store = new OracleSecretStore(ks, password.clone());
        this.directory = directory;
    }

    public void saveAs(String directory) throws GeneralSecurityException, IOException {
        this.directory = directory;
        save();
    }

    /** Writes the wallet back where it was opened or last saved. */
    public void save() throws GeneralSecurityException, IOException {
        if (store == null || directory == null) {
            throw new IOException("Wallet not created or opened");
        }
        OutputStream out = new FileOutputStream(new File(directory, WALLET_FILE));
        try {
            store.keyStore.store(out, store.password);
        } finally {
            out.close();
        }
    }

    public OracleSecretStore getSecretStore() {
        return store;
    }

    public void setSecretStore(OracleSecretStore store) {
        this.store = store;
    }

    public void deleteWallet() throws IOException {
        delete(WALLET_FILE);
    }

    public void deleteSSOWallet() throws IOException {
        delete(SSO_WALLET_FILE);
    }

    private void delete(String name) throws IOException {
        if (directory == null) {
            return;
        }
        File f = new File(directory, name);
        if (f.exists() && !f.delete()) {
            throw new IOException("Cannot delete " + f);
        }
    }
}
