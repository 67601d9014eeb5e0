/* Stand-in for outside code that can't be had: the old pre-JDK-1.2 collections package, as java.util. */
package com.sun.java.util.collections;

public class Hashtable extends java.util.Hashtable {
    public Hashtable() {
    }

    public Hashtable(int initialCapacity) {
        super(initialCapacity);
    }
}
