// Stand-in for Minecraft's InGameHud (intermediary class_329); not the real class.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing; notes each HUD part it draws in a frame. */
public class class_329 {
    public final List<String> drawn = new ArrayList<>();

    public void method_1753(class_332 graphics, class_9779 tickCounter) {
        drawn.clear();
        renderHotbar(graphics);
        renderExperienceBar(graphics);
        renderHealthBar(graphics);
        renderArmor(graphics);
        renderFood(graphics);
        renderCrosshair(graphics);
        renderStatusEffectOverlay(graphics);
        renderOverlayMessage(graphics);
        renderChat(graphics);
        renderScoreboardSidebar(graphics);
        renderPlayerList(graphics);
    }

    private void renderHotbar(class_332 graphics) { drawn.add("hotbar"); }
    private void renderExperienceBar(class_332 graphics) { drawn.add("experience"); }
    private void renderHealthBar(class_332 graphics) { drawn.add("health"); }
    private void renderArmor(class_332 graphics) { drawn.add("armor"); }
    private void renderFood(class_332 graphics) { drawn.add("food"); }
    private void renderCrosshair(class_332 graphics) { drawn.add("crosshair"); }
    private void renderStatusEffectOverlay(class_332 graphics) { drawn.add("effects"); }
    private void renderOverlayMessage(class_332 graphics) { drawn.add("actionbar"); }
    private void renderChat(class_332 graphics) { drawn.add("chat"); }
    private void renderScoreboardSidebar(class_332 graphics) { drawn.add("scoreboard"); }
    private void renderPlayerList(class_332 graphics) { drawn.add("tablist"); }
}
