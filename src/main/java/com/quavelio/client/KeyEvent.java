package com.quavelio.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Represents a keyboard event.
 */
@Environment(EnvType.CLIENT)
public class KeyEvent {
    /** GLFW key code */
    public final int key;
    /** Platform scan code */
    public final int scanCode;
    /** Event type */
    public final String action;
    /** How many ticks the key has been held */
    public final int holdDuration;
    /** Ctrl modifier */
    public final boolean isCtrlPressed;
    /** Shift modifier */
    public final boolean isShiftPressed;
    /** Alt modifier */
    public final boolean isAltPressed;

    /**
     * Plain immutable value: nothing is validated, so action may be any string, including null,
     * and holdDuration is whatever the caller counted.
     */
    public KeyEvent(int key, int scanCode, String action, int holdDuration,
                    boolean ctrl, boolean shift, boolean alt) {
        this.key = key;
        this.scanCode = scanCode;
        this.action = action;
        this.holdDuration = holdDuration;
        this.isCtrlPressed = ctrl;
        this.isShiftPressed = shift;
        this.isAltPressed = alt;
    }
}
