/* Stand-in for outside code that can't be had: the crypto toolkit the password store calls, handing on to javax.crypto / java.security. */
package com.phaos.crypto;

/** A block padding scheme, by its JCA name. */
public class Padding {
    public static final Padding PKCS5 = new Padding("PKCS5Padding");

    final String jcaName;

    private Padding(String jcaName) {
        this.jcaName = jcaName;
    }
}
