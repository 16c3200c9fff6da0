/*
 * Holds one shared concurrent set of HUD element names that callers can check through isHidden.
 * hide and hideAll add only names from VALID_ELEMENTS, while show, showAll and reset remove names.
 * Nothing here suppresses anything itself; acting on isHidden is up to the caller.
 */
package com.quavelio.client;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Per-element HUD visibility tracking.
 * Callers query {@link #isHidden(String)} to suppress specific HUD elements.
 */
@Environment(EnvType.CLIENT)
public class HudElementManager {

    private static final Set<String> hiddenElements = ConcurrentHashMap.newKeySet();

    /**
     * An immutable set; hideAll copies every one of these names into hiddenElements.
     */
    public static final Set<String> VALID_ELEMENTS = Set.of(
        "hotbar", "experience", "health", "armor", "food",
        "crosshair", "effects", "actionbar",
        "chat", "scoreboard", "tablist"
    );

    public static boolean isHidden(String element) {
        return hiddenElements.contains(element);
    }

    public static void hide(String element) {
        if (VALID_ELEMENTS.contains(element)) {
            hiddenElements.add(element);
        }
    }

    public static void show(String element) {
        hiddenElements.remove(element);
    }

    public static void hideAll() {
        hiddenElements.addAll(VALID_ELEMENTS);
    }

    public static void showAll() {
        hiddenElements.clear();
    }

    /**
     * A read-only view of the live set, so it reflects later hide and show calls.
     */
    public static Set<String> getHiddenElements() {
        return Collections.unmodifiableSet(hiddenElements);
    }

    /**
     * Has the same effect as showAll.
     */
    public static void reset() {
        hiddenElements.clear();
    }
}
