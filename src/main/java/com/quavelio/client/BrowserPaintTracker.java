package com.quavelio.client;

import com.cinemamod.mcef.MCEFBrowser;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Remembers which browsers have painted at least once. Marked from CEF's paint thread, read from
 * the render thread; browsers are held weakly, so none is kept alive by this set.
 */
@Environment(EnvType.CLIENT)
public class BrowserPaintTracker {

    private static final Set<MCEFBrowser> painted = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    public static void markPainted(MCEFBrowser browser) {
        painted.add(browser);
    }

    public static boolean hasReceivedPaint(MCEFBrowser browser) {
        return painted.contains(browser);
    }

    public static void untrack(MCEFBrowser browser) {
        painted.remove(browser);
    }
}
