// Stand-in for MCEF's MCEFApp; not the real mod (no browser engine runs here).
package com.cinemamod.mcef;

import org.cef.CefApp;

public class MCEFApp {
    private final CefApp handle = new CefApp();

    public CefApp getHandle() { return handle; }
}
