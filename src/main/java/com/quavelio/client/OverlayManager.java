package com.quavelio.client;

import com.quavelio.QuaveLio;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Manages all active HtmlOverlay instances.
 * Handles creation, lookup, update, and cleanup of overlays.
 * Thread-safe for concurrent access.
 */
@Environment(EnvType.CLIENT)
public class OverlayManager {

    /**
     * Upper bound on live overlays. Replacing an overlay under a name already in the map is still
     * allowed at the cap, because it does not grow the map.
     */
    private static final int MAX_OVERLAYS = 8;
    private static final Map<String, HtmlOverlay> overlays = new ConcurrentHashMap<>();

    /**
     * Open a new overlay or replace an existing one with the same name.
     */
    public static void openOverlay(String name, String htmlContent, String sourceUrl,
                                    float x, float y,
                                    int width, int height,
                                    String jsonInitData, boolean persistent) {
        // The limit applies only to new names. A name already present passes because replacement
        // keeps the count the same.
        if (overlays.size() >= MAX_OVERLAYS && !overlays.containsKey(name)) {
            QuaveLio.LOGGER.warn("Max overlays ({}) reached, cannot open '{}'", MAX_OVERLAYS, name);
            return;
        }

        // Replace existing
        HtmlOverlay existing = overlays.get(name);
        if (existing != null) {
            // The old overlay is closed on the calling thread before its successor takes the slot,
            // so two browsers never share one name in the map.
            existing.close();
        }

        HtmlOverlay overlay = new HtmlOverlay(name, htmlContent, sourceUrl,
                x, y, width, height,
                jsonInitData, persistent);

        // The new overlay is visible to lookups and the renderer at once, before initialize()
        // runs. Readers must check isInitialized().
        overlays.put(name, overlay);

        // Ensure the browser handler is registered
        BrowserGuiScreen.ensureHandlerRegistered();

        // Initialize the browser on the Minecraft render thread
        class_310.method_1551().execute(() -> overlay.initialize());

        QuaveLio.LOGGER.debug("Overlay '{}' opened ({} active)", name, overlays.size());
    }

    /**
     * Update data on an existing overlay (in-place, no recreation).
     * @return true if the overlay was found and updated.
     */
    public static boolean updateOverlay(String name, String jsonData) {
        // A missing name returns false and never creates an overlay.
        HtmlOverlay overlay = overlays.get(name);
        if (overlay == null) {
            QuaveLio.LOGGER.debug("updateOverlay: '{}' not found", name);
            return false;
        }
        return overlay.updateData(jsonData);
    }

    /**
     * Send a named event to an overlay.
     */
    public static void sendEventToOverlay(String name, String eventName, String jsonData) {
        HtmlOverlay overlay = overlays.get(name);
        if (overlay != null) {
            overlay.sendEvent(eventName, jsonData);
        }
    }

    /**
     * Hide an overlay (keep it alive for later re-show).
     */
    public static void hideOverlay(String name) {
        HtmlOverlay overlay = overlays.get(name);
        if (overlay != null) {
            overlay.setVisible(false);
            QuaveLio.LOGGER.debug("Overlay '{}' hidden", name);
        }
    }

    /**
     * Show a previously hidden overlay.
     */
    public static void showOverlay(String name) {
        HtmlOverlay overlay = overlays.get(name);
        if (overlay != null) {
            overlay.setVisible(true);
            QuaveLio.LOGGER.debug("Overlay '{}' shown", name);
        }
    }

    /**
     * Close and remove an overlay.
     */
    public static void closeOverlay(String name) {
        // The overlay leaves the map immediately, so the renderer stops drawing it before close()
        // runs on the render thread.
        HtmlOverlay overlay = overlays.remove(name);
        if (overlay != null) {
            // Close any open OverlayInteractionScreen referencing this overlay
            if (overlay.isInteractive()) {
                class_310 mc = class_310.method_1551();
                // The screen check is deferred to the render thread. It clears the screen only if
                // that screen still belongs to this overlay, so another overlay's interaction
                // screen is left open.
                mc.execute(() -> {
                    class_437 currentScreen = mc.field_1755;
                    if (currentScreen instanceof OverlayInteractionScreen ois
                        && ois.getOverlayName().equals(name)) {
                        mc.method_1507(null);
                    }
                });
            }
            // Run on render thread to destroy browser native resources.
            class_310.method_1551().execute(overlay::close);
            QuaveLio.LOGGER.debug("Overlay '{}' closed ({} remaining)", name, overlays.size());
        }
    }

    /**
     * Check if an overlay with this name exists.
     */
    public static boolean hasOverlay(String name) {
        return overlays.containsKey(name);
    }

    /**
     * Get an overlay by name (or null).
     */
    public static HtmlOverlay getOverlay(String name) {
        return overlays.get(name);
    }

    /**
     * Set interactive mode on a specific overlay.
     * When interactive=true: opens a lightweight screen so the cursor is unlocked.
     * When interactive=false: closes the interaction screen and locks the cursor.
     */
    public static void setInteractive(String name, boolean interactive) {
        HtmlOverlay overlay = overlays.get(name);
        if (overlay == null) {
            QuaveLio.LOGGER.warn("setInteractive: overlay '{}' not found", name);
            return;
        }

        // The flag changes on the calling thread. The matching screen change happens later on the
        // render thread.
        overlay.setInteractive(interactive);

        // Must run on the Minecraft render thread for screen/cursor changes
        class_310 mc = class_310.method_1551();
        if (interactive) {
            // Open the interaction screen (unlocks cursor).
            mc.execute(() -> {
                // This replaces whatever screen is current, including an interaction screen opened
                // for another overlay.
                mc.method_1507(new OverlayInteractionScreen(name));
            });
            QuaveLio.LOGGER.debug("Overlay '{}' interactive mode ON — cursor unlocked", name);
        } else {
            // Close the interaction screen if it's open for this overlay
            mc.execute(() -> {
                class_437 currentScreen = mc.field_1755;
                if (currentScreen instanceof OverlayInteractionScreen ois
                    && ois.getOverlayName().equals(name)) {
                    mc.method_1507(null);
                }
            });
            QuaveLio.LOGGER.debug("Overlay '{}' interactive mode OFF — cursor locked", name);
        }
    }

    /**
     * Get all active overlays (for the renderer).
     */
    public static Collection<HtmlOverlay> getActiveOverlays() {
        // This is a live view of the concurrent map. Iteration tolerates concurrent open and close
        // without ConcurrentModificationException and may or may not see those changes.
        return overlays.values();
    }

    /**
     * Close ALL overlays.
     */
    public static void closeAll() {
        class_310 mc = class_310.method_1551();
        // Close interaction screen if open
        if (mc.field_1755 instanceof OverlayInteractionScreen) {
            mc.execute(() -> mc.method_1507(null));
        }
        // Unlike closeOverlay, each overlay is closed directly on the calling thread.
        for (HtmlOverlay overlay : overlays.values()) {
            overlay.close();
        }
        overlays.clear();
        QuaveLio.LOGGER.debug("All overlays closed");
    }

    /**
     * Close all non-persistent overlays.
     * Persistent overlays are kept.
     */
    public static void closeNonPersistent() {
        // close() runs inside the predicate, so only non-persistent overlays are both closed and
        // removed. Persistent ones are untouched.
        overlays.entrySet().removeIf(entry -> {
            if (!entry.getValue().isPersistent()) {
                entry.getValue().close();
                return true;
            }
            return false;
        });
    }

    /**
     * Broadcast a keyAction event to all visible overlays.
     */
    public static void broadcastKeyAction(String action, int keyCode, String keyName) {
        for (HtmlOverlay overlay : overlays.values()) {
            // Overlays whose initialize() has not yet run on the render thread, and hidden
            // overlays, get no key events.
            if (overlay.isVisible() && overlay.isInitialized()) {
                overlay.sendKeyAction(action, keyCode, keyName);
            }
        }
    }

    public static int getOverlayCount() {
        return overlays.size();
    }
}
