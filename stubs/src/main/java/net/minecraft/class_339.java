// Stand-in for Minecraft's ClickableWidget (intermediary class_339); not the real class.
package net.minecraft;

public abstract class class_339 {
    private final int x, y, width, height;
    private final class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 method_25369() { return message; }
    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }

    /**
     * Ignores active and visible here; in Minecraft, inactive or hidden widgets are never under
     * the mouse.
     */
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public abstract void method_25348(double mouseX, double mouseY);

    @Override
    public String toString() { return "[" + message.getString() + "] at " + x + "," + y + " " + width + "x" + height; }
}
