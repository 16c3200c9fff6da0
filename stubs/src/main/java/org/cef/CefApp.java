// Stand-in for JCEF's CefApp; not the real class (no browser engine runs here).
package org.cef;

import org.cef.callback.CefSchemeHandlerFactory;

import java.util.HashMap;
import java.util.Map;

/** Keeps the registered scheme handler factories; the message loop has no work to do. */
public class CefApp {
    private final Map<String, CefSchemeHandlerFactory> schemeFactories = new HashMap<>();

    public boolean registerSchemeHandlerFactory(String schemeName, String domainName, CefSchemeHandlerFactory factory) {
        schemeFactories.put(schemeName, factory);
        return true;
    }

    public CefSchemeHandlerFactory schemeFactory(String schemeName) { return schemeFactories.get(schemeName); }

    public void N_DoMessageLoopWork() {}
}
