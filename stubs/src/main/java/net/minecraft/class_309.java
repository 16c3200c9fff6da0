// Stand-in for Minecraft's Keyboard (intermediary class_309); not the real class.
package net.minecraft;

/** The game's key callbacks: keys go to the open screen; ESC with none opens the pause menu. */
public class class_309 {
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        class_310 client = class_310.method_1551();
        for (class_304 binding : client.field_1690.field_1839) if (binding.code == key) binding.pressed = action != 0;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action == 0) screen.method_16803(key, scancode, modifiers);
            else screen.method_25404(key, scancode, modifiers);
        } else if (key == 256 && action == 1 && client.field_1687 != null) {
            client.method_1507(new class_433(true));
        }
    }

    public void onChar(long window, int codePoint, int modifiers) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) screen.method_25400((char) codePoint, modifiers);
    }
}
