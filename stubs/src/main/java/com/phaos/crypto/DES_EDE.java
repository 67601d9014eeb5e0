/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

/** Triple DES (EDE); initialize with AlgID.DES_EDE3_CBC and a 24-byte key, then setIV. */
public class DES_EDE extends BlockCipher {
    public DES_EDE() {
    }
}
