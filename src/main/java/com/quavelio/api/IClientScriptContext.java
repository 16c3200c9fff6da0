package com.quavelio.api;

/**
 * Client-side script context API - camelCase methods accessible from
 * scripts running inside HTML GUIs.
 */
public interface IClientScriptContext {

    // === Client Info ===

    /** Video settings. */
    Object getVideoSettings();

    /** Keybinds. */
    Object getKeybinds();

    /** Sound settings. */
    Object getSoundSettings();

    /** Player state. */
    Object getPlayerState();

    /** Resource packs. */
    Object getResourcePacks();

    /** Screen size. */
    Object getScreenSize();

    // === HTML GUI ===
    void openHtmlGui(String htmlPath, Object initData);

    // === Key Tracking ===
    boolean isKeyHeld(int keyCode);
    /**
     * Same key-tracking pair as in IClientBridge.
     */
    int getKeyHoldDuration(int keyCode);

    // === Overlays ===
    void closeOverlay(String id);
    /**
     * Only closing and interaction toggling are exposed here; opening overlays goes through
     * IClientBridge.
     */
    void setOverlayInteractive(String id, boolean interactive);
}
