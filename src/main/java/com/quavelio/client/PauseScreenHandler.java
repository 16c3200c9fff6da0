package com.quavelio.client;

import com.quavelio.QuaveLio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_433;

/**
 * Handles pause screen (ESC menu) customizations:
 * - Replaces the first quit/disconnect button with a "Save and Quit" button
 *   that closes the game when clicked
 *
 * Uses Fabric API ScreenEvents.AFTER_INIT to modify the widget list after
 * the screen initializes.
 */
@Environment(EnvType.CLIENT)
public class PauseScreenHandler {

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Only the pause screen is modified.
            if (!(screen instanceof class_433)) return;

            // Only run if quit-on-disconnect is enabled
            if ("disabled".equalsIgnoreCase(ClientConfig.skipMenuMode)) return;
            if (!ClientConfig.quitOnDisconnect) return;

            for (class_339 widget : Screens.getButtons(screen)) {
                if (!(widget instanceof class_4185 button)) continue;

                String message = button.method_25369().getString();

                // Replace the quit/disconnect button with our custom "Save and Quit"
                if (message.contains("Quit")
                        || message.contains("Disconnect")
                        || message.contains("quit")
                        || message.contains("disconnect")) {
                    // The list being iterated is modified here, so the loop must break right after
                    // the replacement. Only the first matching button is replaced.
                    Screens.getButtons(screen).remove(button);

                    // Create a replacement button that closes the game immediately
                    class_4185 newButton = class_4185.method_46430(
                            class_2561.method_43470("Save and Quit"),
                            btn -> {
                                QuaveLio.LOGGER.info("[QuitOnDisconnect] Closing Minecraft");
                                class_310.method_1551().method_1592();
                            }
                    ).method_46434(
                            button.method_46426(),
                            button.method_46427(),
                            button.method_25368(),
                            button.method_25364()
                    ).method_46431();

                    // The new button takes the removed button's position and size.
                    Screens.getButtons(screen).add(newButton);
                    break;
                }
            }
        });
    }
}
