// Stand-in for JCEF's StringRef; not the real class (no browser engine runs here).
package org.cef.misc;

public class StringRef {
    private String value;

    public void set(String value) { this.value = value; }

    public String get() { return value; }
}
