// Stand-in for Minecraft's Screen (intermediary class_437); not the real class.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> buttons = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public List<class_339> buttons() { return buttons; }

    protected <T extends class_339> T method_37063(T widget) {
        buttons.add(widget);
        return widget;
    }

    /** Sets the screen up for the client at the given GUI size; its widgets are made anew. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        buttons.clear();
        method_25426();
    }

    protected void method_25426() {}
    public void method_25419() { field_22787.method_1507(null); }
    public void method_25432() {}
    public boolean method_25421() { return true; }
    public boolean method_25422() { return true; }
    public void method_25393() {}
    public void method_25410(class_310 client, int width, int height) { method_25423(client, width, height); }
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {}

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        for (class_339 button : buttons) graphics.drawn.add("button " + button);
    }

    /**
     * The mouse button is ignored here; in Minecraft, widgets react only to the left button.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : List.copyOf(buttons)) {
            if (widget.method_25405(mouseX, mouseY)) {
                widget.method_25348(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    public boolean method_25406(double mouseX, double mouseY, int button) { return false; }
    public void method_16014(double mouseX, double mouseY) {}
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    /**
     * Only Escape is handled here; Minecraft also moves focus with Tab and the arrow keys.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    public boolean method_16803(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean method_25400(char chr, int modifiers) { return false; }
}
