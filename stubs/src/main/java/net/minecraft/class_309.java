// Stand-in for Minecraft's Keyboard (intermediary class_309); not the real class.
package net.minecraft;

/** The game's key callbacks: keys go to the open screen; with none in a world, ESC opens the pause menu and T the chat. */
public class class_309 {
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        class_310 client = class_310.method_1551();
        for (class_304 binding : client.field_1690.field_1839) if (binding.code == key) binding.pressed = action != 0;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action == 0) screen.method_16803(key, scancode, modifiers);
            else screen.method_25404(key, scancode, modifiers);
        } else if (action == 1 && client.field_1687 != null) {
            if (key == 256) client.method_1507(new class_433(true));
            else if (key == 84) client.method_1507(new class_408(""));
        }
    }

    public void onChar(long window, int codePoint, int modifiers) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) screen.method_25400((char) codePoint, modifiers);
    }
}
