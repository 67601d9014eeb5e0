/* Stand-in for outside code that can't be had: the old pre-JDK-1.2 collections package, as java.util. */
package com.sun.java.util.collections;

public class ArrayList extends java.util.ArrayList {
    public ArrayList() {
    }

    public Iterator iterator() {
        final java.util.Iterator it = super.iterator();
        return new Iterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                return it.next();
            }

            public void remove() {
                it.remove();
            }
        };
    }
}
