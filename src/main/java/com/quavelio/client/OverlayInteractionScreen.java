/*
 * Screen subclass that draws nothing and does not pause, forwarding mouse and keyboard input to
 * the browser of the overlay named by overlayName. The overlay is looked up through OverlayManager
 * on every event, so input goes to whatever getOverlay returns at that moment. Mouse coordinates
 * are turned into browser pixels from the overlay's getScreenX/getScreenY and method_4495's value.
 * Handlers return true only when a browser was found, except ESC, which is always consumed and
 * ends interactive mode. method_25432 clears the overlay's interactive flag when the screen
 * closes.
 */
package com.quavelio.client;

import com.cinemamod.mcef.MCEFBrowser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Transparent Screen that forwards all input to a HtmlOverlay's MCEF browser.
 */
@Environment(EnvType.CLIENT)
public class OverlayInteractionScreen extends class_437 {

    /**
     * Keeping the name, not the overlay object, means input stops reaching the page once
     * getOverlay no longer finds it.
     */
    private final String overlayName;

    public OverlayInteractionScreen(String overlayName) {
        super(class_2561.method_43473());
        this.overlayName = overlayName;
    }

    public String getOverlayName() { return overlayName; }

    // ── Overlay lookup ───────────────────────────────────────────────

    private MCEFBrowser getBrowser() {
        HtmlOverlay overlay = OverlayManager.getOverlay(overlayName);
        return overlay != null ? overlay.getBrowser() : null;
    }

    /**
     * Offsets by the overlay's screen position, then scales: guiX 400, getScreenX 380 and scale 2
     * give browser x 40, which matches the window-pixel resolution that resizeBrowser gives the
     * browser.
     */
    private int browserX(double guiX) {
        HtmlOverlay overlay = OverlayManager.getOverlay(overlayName);
        if (overlay == null) return 0;
        double scale = class_310.method_1551().method_22683().method_4495();
        return (int) ((guiX - overlay.getScreenX()) * scale);
    }

    /**
     * Same mapping on the vertical axis; it returns 0 when the overlay is gone.
     */
    private int browserY(double guiY) {
        HtmlOverlay overlay = OverlayManager.getOverlay(overlayName);
        if (overlay == null) return 0;
        double scale = class_310.method_1551().method_22683().method_4495();
        return (int) ((guiY - overlay.getScreenY()) * scale);
    }

    // ── Rendering: transparent overlay handles its own rendering ──────

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Rendering handled by the overlay itself — nothing here
    }

    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        // No background — transparent interaction layer
    }

    public boolean method_25421() {
        return false; // Don't pause the game
    }

    // ── Input forwarding ─────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        MCEFBrowser browser = getBrowser();
        if (browser != null) {
            // Focus is given only here, since initialize leaves the browser unfocused.
            browser.sendMousePress(browserX(mouseX), browserY(mouseY), button);
            browser.setFocus(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        MCEFBrowser browser = getBrowser();
        if (browser != null) {
            browser.sendMouseRelease(browserX(mouseX), browserY(mouseY), button);
            return true;
        }
        return false;
    }

    /**
     * This handler returns nothing, so plain moves are forwarded but never reported as consumed.
     */
    public void method_16014(double mouseX, double mouseY) {
        MCEFBrowser browser = getBrowser();
        if (browser != null) {
            browser.sendMouseMove(browserX(mouseX), browserY(mouseY));
        }
    }

    /**
     * Pressed buttons reach the page only through the press and release handlers, and the drag
     * delta is not used.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        // Drag = move with buttons held. Forward as mouseMove only.
        MCEFBrowser browser = getBrowser();
        if (browser != null) {
            browser.sendMouseMove(browserX(mouseX), browserY(mouseY));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                double scrollX, double scrollY) {
        MCEFBrowser browser = getBrowser();
        if (browser != null) {
            // Only scrollY is forwarded; scrollX is dropped.
            browser.sendMouseWheel(browserX(mouseX), browserY(mouseY), scrollY, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Allow ESC to close interactive mode first
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // ESC never reaches the page. Leaving interactive mode goes through OverlayManager;
            // when the overlay is already gone, the screen closes itself.
            if (OverlayManager.getOverlay(overlayName) == null) method_25419();
            // Leaving interactive mode goes through OverlayManager here, unlike method_25432,
            // which only clears the overlay's own flag.
            OverlayManager.setInteractive(overlayName, false);
            return true;
        }
        MCEFBrowser browser = getBrowser();
        if (browser != null) {
            // Raw key presses and typed characters from method_25400 are sent separately, so the
            // page receives both for one keystroke.
            browser.sendKeyPress(keyCode, scanCode, modifiers);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        MCEFBrowser browser = getBrowser();
        if (browser != null) {
            browser.sendKeyRelease(keyCode, scanCode, modifiers);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25400(char c, int modifiers) {
        MCEFBrowser browser = getBrowser();
        if (browser != null) {
            browser.sendKeyTyped(c, modifiers);
            return true;
        }
        return false;
    }

    // ── Cleanup on close ─────────────────────────────────────────────

    public void method_25432() {
        // Closing clears the flag directly on the overlay if it still exists, and makes no
        // OverlayManager call.
        HtmlOverlay overlay = OverlayManager.getOverlay(overlayName);
        if (overlay != null) {
            overlay.setInteractive(false);
        }
    }
}
