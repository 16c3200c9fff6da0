package com.quavelio.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Tracks held keys with per-tick hold duration.
 * <p>
 * Key release is polled via {@code glfwGetKey} each tick, so it is detected
 * even when no release event reaches the client. The hold duration is a
 * per-tick counter that only increments while the physical key is down.
 */
@Environment(EnvType.CLIENT)
public class KeyStateTracker {

    private static final Map<Integer, Integer> heldKeys = new ConcurrentHashMap<>();
    /**
     * Reused every tick. getPolledReleases hands out this same list, so its contents change on the
     * next tick or reset.
     */
    private static final List<Integer> releasedKeys = new ArrayList<>();
    private static Runnable releaseCallback;

    /**
     * Register a callback to fire when {@link #tick()} detects any key release.
     */
    public static void setReleaseCallback(Runnable callback) {
        releaseCallback = callback;
    }

    /** Called when a GLFW press event is received (from client) */
    public static void onPress(int keyCode) {
        // A repeated press restarts the count at 0.
        heldKeys.put(keyCode, 0);
    }

    /** Called when a GLFW release event is received (from client); returns hold duration */
    public static int onRelease(int keyCode) {
        // Returns 0 for a key that tick already removed after polling its release.
        Integer dur = heldKeys.remove(keyCode);
        return dur != null ? dur : 0;
    }

    /**
     * Called once per game tick to poll GLFW for physical key state.
     */
    public static void tick() {
        // Cleared first, so a tick with no held keys reports no releases.
        releasedKeys.clear();
        if (heldKeys.isEmpty()) return;
        long window = class_310.method_1551().method_22683().method_4490();
        for (var entry : heldKeys.entrySet()) {
            int key = entry.getKey();
            // Anything but GLFW_RELEASE counts as held.
            boolean down = GLFW.glfwGetKey(window, key) != GLFW.GLFW_RELEASE;
            if (down) {
                entry.setValue(entry.getValue() + 1);
            } else {
                releasedKeys.add(key);
            }
        }
        for (int key : releasedKeys) {
            heldKeys.remove(key);
        }
        // The callback fires once per tick, however many keys were released, and only after they
        // are removed.
        if (!releasedKeys.isEmpty() && releaseCallback != null) {
            releaseCallback.run();
        }
    }

    public static boolean isKeyHeld(int keyCode) {
        return heldKeys.containsKey(keyCode);
    }

    public static int getHoldDuration(int keyCode) {
        Integer dur = heldKeys.get(keyCode);
        return dur != null ? dur : 0;
    }

    /**
     * Returns the keys whose physical releases were detected during
     * the most recent {@link #tick()} call.
     */
    public static List<Integer> getPolledReleases() {
        return releasedKeys;
    }

    public static void reset() {
        heldKeys.clear();
        releasedKeys.clear();
    }
}
