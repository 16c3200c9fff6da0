package com.quavelio.api;

import java.util.function.Consumer;

import net.minecraft.class_2487;

/**
 * Client bridge interface - camelCase methods accessible from scripts.
 */
public interface IClientBridge {

    // === Query ===
    void queryVideoSettings(Consumer<class_2487> callback);
    /**
     * Like queryVideoSettings, each query hands its result to the callback instead of returning
     * it.
     */
    void queryKeybinds(Consumer<class_2487> callback);
    void querySoundSettings(Consumer<class_2487> callback);
    void queryPlayerState(Consumer<class_2487> callback);
    void queryResourcePacks(Consumer<class_2487> callback);

    // === HTML GUI ===
    void openHtmlGui(String htmlPath, int width, int height, class_2487 initData);
    /**
     * The overload above takes class_2487 init data. The next two take none or a JSON string.
     */
    void openHtmlGui(String htmlPath);
    void openHtmlGui(String htmlPath, int width, int height, String jsonInitData);
    void closeHtmlGui();

    // === Events ===
    void sendToBrowser(String event, class_2487 data);
    /**
     * Same event as above, with the data already serialised as JSON instead of class_2487.
     */
    void sendToBrowser(String event, String jsonData);
    void sendToClient(String channel, class_2487 data);

    // === Overlays (HUD HTML pages) ===

    /**
     * Opens an HTML overlay.
     *
     * @param id           Overlay identifier
     * @param htmlPath     HTML file path
     * @param x            X position
     * @param y            Y position
     * @param width        Width
     * @param height       Height
     * @param jsonInitData Init data as JSON
     */
    void openOverlay(String id, String htmlPath, float x, float y, int width, int height, String jsonInitData);

    /**
     * Opens an HTML overlay with persistence option.
     */
    void openOverlay(String id, String htmlPath, float x, float y, int width, int height, String jsonInitData, boolean persistent);

    /** Updates an existing overlay's content. */
    void updateOverlay(String id, String jsonData);

    /** Temporarily hides an overlay (does not close it). */
    void hideOverlay(String id);

    /** Shows a previously hidden overlay. */
    void showOverlay(String id);

    /** Closes an overlay. */
    void closeOverlay(String id);
    boolean hasOverlay(String id);
    /**
     * Toggles interaction for an open overlay.
     */
    void setOverlayInteractive(String id, boolean interactive);
    void closeAllOverlays();

    /**
     * These take HUD element ids, not overlay ids.
     */
    void hideHudElement(String elementId);
    void showHudElement(String elementId);

    // === GUI Escape Control ===

    /**
     * Sets whether the HTML GUI can be closed with Escape key.
     * @param escapable true = Escape closes GUI, false = Escape does nothing
     */
    void setGuiEscapable(boolean escapable);

    // === Key Tracking ===

    /**
     * Checks if a key is currently held down.
     * @param keyCode key code
     * @return true if key is currently pressed
     */
    boolean isKeyHeld(int keyCode);

    /**
     * Gets how long a key has been held down.
     * @param keyCode key code
     * @return hold duration
     */
    int getKeyHoldDuration(int keyCode);

    // === State ===
    boolean isInGui();
    boolean isTyping();
    String getOpenScreen();
}
