package com.quavelio.client;

import com.cinemamod.mcef.MCEFBrowser;
import com.quavelio.QuaveLio;

import java.lang.reflect.Method;

import net.minecraft.class_310;

/**
 * Helper for setting CEF windowless frame rate based on the game's
 * framerate limit. MCEF doesn't expose this API so we use reflection.
 */
public class CefFrameRateHelper {

    private static Method setFrameRateMethod;
    /**
     * This flag is set before the lookup, so the lookup is tried once per session whatever its
     * outcome. A miss leaves CEF at its own frame rate for good.
     */
    private static boolean methodLookupDone = false;

    /**
     * Sets the CEF browser's windowless frame rate from the game's
     * framerate limit (clamped to 30..240).
     */
    public static void setFrameRate(MCEFBrowser browser) {
        if (browser == null) return;

        int targetFps = getTargetFps();

        try {
            // Lazy method lookup (only once per session)
            if (!methodLookupDone) {
                methodLookupDone = true;
                try {
                    // Public methods, inherited ones included, come first, then declared ones up
                    // the hierarchy, made accessible. The Method found for the first browser's
                    // class is reused for later browsers.
                    setFrameRateMethod = browser.getClass().getMethod("setWindowlessFrameRate", int.class);
                } catch (NoSuchMethodException e) {
                    // Search declared methods up the class hierarchy
                    for (Class<?> c = browser.getClass(); c != null && setFrameRateMethod == null; c = c.getSuperclass()) {
                        try {
                            setFrameRateMethod = c.getDeclaredMethod("setWindowlessFrameRate", int.class);
                            setFrameRateMethod.setAccessible(true);
                        } catch (NoSuchMethodException ignored) {}
                    }
                }
            }

            if (setFrameRateMethod != null) {
                setFrameRateMethod.invoke(browser, targetFps);
                QuaveLio.LOGGER.debug("CEF frame rate set to {} FPS", targetFps);
            }
        } catch (Exception e) {
            // Non-fatal — CEF keeps its default
            QuaveLio.LOGGER.debug("Could not set CEF frame rate: {}", e.getMessage());
        }
    }

    private static int getTargetFps() {
        try {
            class_310 mc = class_310.method_1551();
            int mcMaxFps = mc.field_1690.method_42524().method_41753();
            // Out-of-range or above 240 → 240; otherwise at least 30
            if (mcMaxFps > 240 || mcMaxFps <= 0) return 240;
            // Examples: 0 or 300 → 240, 20 → 30, 144 → 144; any exception → 60.
            return Math.max(mcMaxFps, 30);
        } catch (Exception e) {
            return 60;
        }
    }
}
