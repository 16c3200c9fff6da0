package com.quavelio.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Renders cinematic letterbox bars during cutscene playback.
 * Black bars at top and bottom with an animated slide-in/out,
 * and fade overlay for fade transitions.
 */
@Environment(EnvType.CLIENT)
public class CutsceneRenderer {

    private static final int BAR_HEIGHT = 40;
    /**
     * Moves by 0.05 per render call, so sliding in or out takes 20 frames regardless of tick rate.
     */
    private static float barAnimation = 0f; // 0 = hidden, 1 = fully showing

    /**
     * HUD render callback — draws letterbox bars and fade overlay.
     */
    public static void render(class_332 graphics, float partialTick) {
        // Keeps drawing after the cutscene ends until the bars have slid out and the fade has
        // cleared.
        if (!CutsceneCamera.isActive() && barAnimation <= 0f && CutsceneCamera.getFadeOpacity() <= 0f) {
            return;
        }

        class_310 mc = class_310.method_1551();
        int width = mc.method_22683().method_4486();
        int height = mc.method_22683().method_4502();

        // Step bar animation — slides in while bars are shown, out otherwise
        if (CutsceneCamera.shouldShowBars()) {
            barAnimation = Math.min(1f, barAnimation + 0.05f);
        } else {
            barAnimation = Math.max(0f, barAnimation - 0.05f);
        }

        // Draw letterbox bars
        if (barAnimation > 0f) {
            // Halfway through the slide, 40 × 0.5 gives 20-pixel bars.
            int barH = (int)(BAR_HEIGHT * barAnimation);
            graphics.method_25294(0, 0, width, barH, 0xFF000000);           // Top bar
            graphics.method_25294(0, height - barH, width, height, 0xFF000000); // Bottom bar
        }

        // Draw fade overlay
        float fadeOpacity = CutsceneCamera.getFadeOpacity();
        // Near-zero opacity is skipped. Opacity 0.5 gives alpha 127, so the colour is 0x7F000000.
        if (fadeOpacity > 0.01f) {
            int alpha = (int)(fadeOpacity * 255);
            int color = (alpha << 24); // Black with alpha
            graphics.method_25294(0, 0, width, height, color);
        }
    }
}
