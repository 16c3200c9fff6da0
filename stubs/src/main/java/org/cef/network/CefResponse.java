// Stand-in for JCEF's CefResponse; not the real class (no browser engine runs here).
package org.cef.network;

public class CefResponse {
    private String mimeType;
    private int status;
    private String statusText;

    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public void setStatus(int status) { this.status = status; }
    public void setStatusText(String statusText) { this.statusText = statusText; }
    public String getMimeType() { return mimeType; }
    public int getStatus() { return status; }
    public String getStatusText() { return statusText; }
}
