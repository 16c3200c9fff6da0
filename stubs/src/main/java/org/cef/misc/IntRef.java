// Stand-in for JCEF's IntRef; not the real class (no browser engine runs here).
package org.cef.misc;

public class IntRef {
    private int value;

    public void set(int value) { this.value = value; }

    public int get() { return value; }
}
