// Stand-in for JCEF's CefBrowser; not the real class (no browser engine runs here).
package org.cef.browser;

public interface CefBrowser {
    void executeJavaScript(String code, String url, int line);
}
