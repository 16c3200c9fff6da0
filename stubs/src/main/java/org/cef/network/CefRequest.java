// Stand-in for JCEF's CefRequest; not the real class (no browser engine runs here).
package org.cef.network;

public class CefRequest {
    private final String url;

    public CefRequest(String url) { this.url = url; }

    public String getURL() { return url; }
}
