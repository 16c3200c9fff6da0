// Stand-in for Minecraft's DrawContext (intermediary class_332); not the real class.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing; keeps a line for each fill and text, so a frame can be read back. */
public class class_332 {
    public final List<String> drawn = new ArrayList<>();
    private final class_4587 matrices = new class_4587();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d-%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        drawn.add("text \"" + text + "\"");
    }

    public class_4587 method_51448() { return matrices; }
    public void method_44379(int x1, int y1, int x2, int y2) {}
    public void method_44380() {}
    public void method_51427(class_1799 stack, int x, int y) { drawn.add("item " + stack + " at " + x + "," + y); }
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {}
    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) {}
}
