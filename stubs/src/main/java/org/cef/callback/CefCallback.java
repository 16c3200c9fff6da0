// Stand-in for JCEF's CefCallback; not the real class (no browser engine runs here).
package org.cef.callback;

public interface CefCallback {
    void Continue();

    void cancel();
}
