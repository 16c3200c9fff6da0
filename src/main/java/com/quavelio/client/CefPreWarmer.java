package com.quavelio.client;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.quavelio.QuaveLio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Pre-warms the CEF rendering engine at mod init.
 * A dummy off-screen browser is created and immediately closed so that
 * the first real HTML GUI opens faster.
 */
@Environment(EnvType.CLIENT)
public class CefPreWarmer {

    private static boolean warmed = false;

    /**
     * Schedules the CEF warm-up. Called once during client init.
     */
    public static void schedule() {
        // Referencing MCEF throws NoClassDefFoundError when it is absent; that is caught and
        // warm-up is skipped silently.
        try {
            if (MCEF.isInitialized()) {
                doWarm();
            } else {
                MCEF.scheduleForInit(success -> {
                    if (success) {
                        doWarm();
                    }
                });
            }
        } catch (NoClassDefFoundError e) {
            // MCEF not available — skip warm-up
        }
    }

    private static void doWarm() {
        if (warmed) return;
        // The flag is set before the attempt, so a failed warm-up is never retried and a second
        // MCEF callback does nothing.
        warmed = true;

        try {
            long start = System.nanoTime();

            // Create a tiny transparent browser just to initialize CEF internals
            MCEFBrowser dummy = MCEF.createBrowser("about:blank", true, 1, 1);

            // Close immediately — it was only needed for the warm-up
            dummy.close();

            // Nanoseconds to milliseconds, truncated: 12_700_000 ns logs as 12ms.
            long elapsed = (System.nanoTime() - start) / 1_000_000;
            QuaveLio.LOGGER.info("CEF pre-warmed in {}ms — first browser will open faster", elapsed);
        } catch (Exception e) {
            // Non-fatal — first browser just takes longer
            QuaveLio.LOGGER.warn("CEF pre-warm failed: {}", e.getMessage());
        }
    }
}
