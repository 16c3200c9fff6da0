// Stand-in for JCEF's CefSchemeHandlerFactory; not the real class (no browser engine runs here).
package org.cef.callback;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefResourceHandler;
import org.cef.network.CefRequest;

@FunctionalInterface
public interface CefSchemeHandlerFactory {
    CefResourceHandler create(CefBrowser browser, CefFrame frame, String schemeName, CefRequest request);
}
