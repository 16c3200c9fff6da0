// Stand-in for Minecraft's InGameHud (intermediary class_329); not the real class.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing; notes each HUD part it draws in a frame, each in the method 1.21.1 draws it in. */
public class class_329 {
    public final List<String> drawn = new ArrayList<>();

    public void method_1753(class_332 graphics, class_9779 tickCounter) {
        drawn.clear();
        method_1759(graphics, tickCounter);
        // The GUI width is fixed at 427 here, so x is 122; Minecraft takes the window's scaled
        // width.
        method_1754(graphics, 427 / 2 - 91);
        method_1760(graphics);
        method_1736(graphics, tickCounter);
        method_1765(graphics, tickCounter);
        method_55800(graphics, tickCounter);
        method_55802(graphics, tickCounter);
        method_55803(graphics, tickCounter);
        method_55804(graphics, tickCounter);
    }

    /** The status bars: health, armor and food. */
    private void method_1760(class_332 graphics) {
        class_1657 player = class_310.method_1551().field_1724;
        // Health values are fixed here (20 of 20, no absorption); Minecraft reads them from the
        // player.
        method_37298(graphics, player, 122, 201, 10, -1, 20f, 20, 20, 0, false);
        method_58478(graphics, player, 201, 1, 0, 122);
        method_58477(graphics, player, 201, 304);
    }

    private void method_1759(class_332 graphics, class_9779 tickCounter) { drawn.add("hotbar"); }
    private void method_1754(class_332 graphics, int x) { drawn.add("experience"); }
    private void method_37298(class_332 graphics, class_1657 player, int x, int y, int lines, int regeneratingHeartIndex,
                              float maxHealth, int lastHealth, int health, int absorption, boolean blinking) { drawn.add("health"); }
    private static void method_58478(class_332 graphics, class_1657 player, int i, int j, int k, int x) {
        class_310.method_1551().inGameHud.drawn.add("armor");
    }
    private void method_58477(class_332 graphics, class_1657 player, int top, int right) { drawn.add("food"); }
    private void method_1736(class_332 graphics, class_9779 tickCounter) { drawn.add("crosshair"); }
    private void method_1765(class_332 graphics, class_9779 tickCounter) { drawn.add("effects"); }
    private void method_55800(class_332 graphics, class_9779 tickCounter) { drawn.add("actionbar"); }
    private void method_55802(class_332 graphics, class_9779 tickCounter) { drawn.add("chat"); }
    private void method_55803(class_332 graphics, class_9779 tickCounter) { drawn.add("scoreboard"); }
    private void method_55804(class_332 graphics, class_9779 tickCounter) { drawn.add("tablist"); }
}
