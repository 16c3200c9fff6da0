// Stand-in for Minecraft's Mouse (intermediary class_312); not the real class.
package net.minecraft;

/** The game's mouse callbacks, at a cursor position in GUI units. */
public class class_312 {
    private double x, y;

    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) screen.method_16014(x, y);
    }

    public void method_1601(long window, int button, int action, int mods) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) return;
        if (action == 1) screen.method_25402(x, y, button);
        else screen.method_25406(x, y, button);
    }

    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) screen.method_25401(x, y, horizontal, vertical);
    }
}
