package com.quavelio.client;

import com.cinemamod.mcef.MCEF;
import com.quavelio.QuaveLio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2487;
import net.minecraft.class_310;

/**
 * Manages the HTML GUI browser instance.
 * Creates a Minecraft Screen backed by MCEF browser.
 *
 * Singleton pattern — one browser at a time.
 */
@Environment(EnvType.CLIENT)
public class BrowserManager {

    /**
     * Null until init() runs; every static facade silently does nothing until then.
     */
    private static BrowserManager instance;
    /**
     * Screen this manager created, which may no longer be the one Minecraft shows.
     */
    private BrowserGuiScreen activeScreen;

    /**
     * Buffered escapable state, applied to the screen once it's created.
     */
    private Boolean pendingEscapable = null;

    /** True while a screen creation is pending. */
    private boolean screenCreationPending = false;

    public static void init() {
        instance = new BrowserManager();
        QuaveLio.LOGGER.info("BrowserManager initialized (MCEF available: {})", instance.isMcefAvailable());
    }

    public static BrowserManager getInstance() {
        return instance;
    }

    // --- Static facade methods ---

    public static void openBrowserGui(String htmlContent, String source, int width, int height, String jsonInitData) {
        if (instance != null) instance.openGui(htmlContent, source, width, height, jsonInitData);
    }

    public static void closeCurrentBrowser() {
        if (instance != null) instance.closeGui();
    }

    public static void setEscapable(boolean escapable) {
        if (instance != null) {
            // Buffering also covers the case with no screen at all. The buffered value survives
            // only until the next openGui, which clears it before scheduling creation.
            if (instance.screenCreationPending || instance.activeScreen == null) {
                // Screen not ready yet (async creation still in progress or no screen at all)
                // — buffer the state for later application
                instance.pendingEscapable = escapable;
            } else {
                // Screen exists — apply immediately
                instance.activeScreen.escapable = escapable;
            }
        }
    }

    /**
     * Destroys any active BrowserGuiScreen silently.
     * Called by disconnect handler, even if BrowserGuiScreen isn't
     * currently the active Minecraft Screen.
     */
    public static void destroyBrowserSilently() {
        if (instance == null) return;
        class_310 mc = class_310.method_1551();
        // activeScreen is destroyed even when it is not the shown screen. The shown screen is then
        // cleared separately, since the two can differ.
        if (instance.activeScreen != null) {
            instance.activeScreen.destroySilently();
            instance.activeScreen = null;
        }
        // If BrowserGuiScreen IS the active screen, clear it too
        if (mc.field_1755 instanceof BrowserGuiScreen) {
            mc.method_1507(null);
        }
    }

    public static void sendEventToBrowser(String event, class_2487 payload) {
        if (instance != null) instance.sendEventToGui(event, payload);
    }

    public static void sendJsonEventToBrowser(String event, String json) {
        if (instance != null) instance.sendJsonEventToGui(event, json);
    }

    // --- Instance methods ---

    /** Checks if MCEF is available and initialized. */
    public boolean isMcefAvailable() {
        try {
            return MCEF.isInitialized();
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    /**
     * Opens the HTML GUI with the given HTML content.
     * If a browser is already open, it is closed first.
     *
     * @param htmlContent HTML content
     * @param sourceUrl Original source URL/path for BrowserGuiScreen
     * @param width Desired width
     * @param height Desired height
     * @param jsonInitData JSON initialization data or empty
     */
    public void openGui(String htmlContent, String sourceUrl, int width, int height, String jsonInitData) {
        // Checked before any state changes, so a missing MCEF leaves pending state and the current
        // screen untouched.
        if (!isMcefAvailable()) {
            QuaveLio.LOGGER.error("MCEF is not initialized - cannot open HTML GUI");
            return;
        }

        // Mark screen creation as pending — any setEscapable() calls between now
        // and when the screen is created will be buffered in pendingEscapable
        screenCreationPending = true;
        pendingEscapable = null; // Clear any stale pending state

        // Pending was set synchronously above, before this task is queued. Escapable calls made
        // right after openGui are therefore buffered instead of reaching the old screen.
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            // Determine if we're replacing a screen or opening fresh
            boolean hadPrevious = false;

            if (activeScreen != null) {
                activeScreen.method_25419();
                activeScreen = null;
                hadPrevious = true;
            }
            if (mc.field_1755 instanceof BrowserGuiScreen) {
                mc.method_1507(null);
                hadPrevious = true;
            }

            // Either way screenCreationPending stays true until createAndShowScreen runs, so
            // escapable calls during the deferral are still buffered. A close in between clears it,
            // and the deferred creation then does not run.
            if (hadPrevious) {
                // Replacing an existing browser — defer creation to a later task
                mc.method_18858(() -> {
                    if (screenCreationPending) createAndShowScreen(mc, htmlContent, sourceUrl, width, height, jsonInitData);
                });
            } else {
                // Fresh open — create immediately
                createAndShowScreen(mc, htmlContent, sourceUrl, width, height, jsonInitData);
            }
        });
    }

    /**
     * Creates and shows the browser screen. Deferred when replacing an
     * existing browser.
     */
    private void createAndShowScreen(class_310 mc, String htmlContent, String sourceUrl, int width, int height, String jsonInitData) {
        activeScreen = new BrowserGuiScreen(htmlContent, sourceUrl, width, height, jsonInitData);

        // Screen creation is complete — flush any pending escapable state
        screenCreationPending = false;
        // Flushed before the final method_1507 call, so the new screen already carries the
        // buffered escapable value there.
        if (pendingEscapable != null) {
            activeScreen.escapable = pendingEscapable;
            pendingEscapable = null;
        }

        mc.method_1507(activeScreen);
    }

    public void closeGui() {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            // The screen's own close releases its browser and tells the server.
            if (mc.field_1755 instanceof BrowserGuiScreen screen) {
                screen.method_25419();
            }
            // activeScreen is dropped whether or not a BrowserGuiScreen was still shown, and a
            // deferred creation still waiting is cancelled.
            activeScreen = null;
            screenCreationPending = false;
        });
    }

    /**
     * Sends a structured event to the active HTML GUI.
     */
    public void sendEventToGui(String event, class_2487 payload) {
        BrowserGuiScreen screen = activeScreen;
        if (screen != null) {
            // The null check runs on the calling thread; the send itself is queued through
            // execute, to the screen seen here even if a queued close drops activeScreen first.
            class_310.method_1551().execute(() -> screen.sendEvent(event, payload));
        }
    }

    /** Sends a JSON string event to the active HTML GUI. */
    public void sendJsonEventToGui(String event, String json) {
        BrowserGuiScreen screen = activeScreen;
        if (screen != null) {
            class_310.method_1551().execute(() -> screen.sendJsonEvent(event, json));
        }
    }

    /**
     * Executes raw JavaScript in the browser.
     */
    public void executeJavaScript(String js) {
        BrowserGuiScreen screen = activeScreen;
        if (screen != null) {
            class_310.method_1551().execute(() -> screen.executeJavaScript(js));
        }
    }
}
