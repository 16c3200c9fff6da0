// Stand-in for MCEF's MCEFClient; not the real mod (no browser engine runs here).
package com.cinemamod.mcef;

import org.cef.handler.CefDisplayHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MCEFClient {
    final List<CefDisplayHandler> displayHandlers = new CopyOnWriteArrayList<>();

    public void addDisplayHandler(CefDisplayHandler handler) { displayHandlers.add(handler); }
}
