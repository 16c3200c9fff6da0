package com.quavelio.client;

import com.quavelio.QuaveLio;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_34;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * Auto-loads a singleplayer world or server on title screen open.
 * Supports two modes:
 *   - "singleplayer" with a world folder name
 *   - "server" with a server address (ip:port)
 *
 * When enabled, the normal title screen is skipped and the specified
 * world/server is entered directly. If the world is not found or the
 * connection attempt fails, falls back to showing the title screen.
 */
@Environment(EnvType.CLIENT)
public class SkipMenuHandler {

    /**
     * One-shot guard for the whole session. Only reset() or a missing world, which clears it,
     * allows another attempt.
     */
    private static boolean skipAttempted = false;

    /**
     * Called when any screen opens. If it's the title screen and
     * skip mode is active, attempts to connect to the configured target.
     * @return true if we should skip showing the title screen, false to show normally
     */
    public static boolean onScreenOpen(class_437 screen) {
        if (skipAttempted) return false; // Already tried once, don't re-attempt
        if (!(screen instanceof class_442)) return false; // Not the title screen

        String mode = ClientConfig.skipMenuMode;
        String target = ClientConfig.skipMenuTarget;

        // A null or empty target is treated the same as disabled mode.
        if ("disabled".equalsIgnoreCase(mode) || target == null || target.isEmpty()) {
            return false;
        }

        // The flag is set before dispatching, so title screens opened during the attempt pass
        // straight through.
        skipAttempted = true;

        class_310 mc = class_310.method_1551();

        if ("singleplayer".equalsIgnoreCase(mode)) {
            return loadSingleplayerWorld(mc, target, screen);
        } else if ("server".equalsIgnoreCase(mode)) {
            return connectToServer(mc, target, screen);
        } else {
            QuaveLio.LOGGER.warn("[SkipMenu] Unknown mode '{}' — expected 'singleplayer', 'server', or 'disabled'", mode);
            return false;
        }
    }

    private static boolean loadSingleplayerWorld(class_310 mc, String worldName, class_437 titleScreen) {
        try {
            class_32 levelSource = mc.method_1586();
            boolean worldExists = false;

            try {
                // join() blocks the calling thread until the world list scan finishes.
                List<class_34> worlds = levelSource.method_43417(levelSource.method_235()).join();
                for (class_34 world : worlds) {
                    // This is an exact, case-sensitive comparison with method_248().
                    if (world.method_248().equals(worldName)) {
                        worldExists = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                QuaveLio.LOGGER.error("[SkipMenu] Failed to scan worlds: {}", ex.getMessage());
                // A scan failure leaves skipAttempted set, so no retry happens until reset() is
                // called.
                return false;
            }

            if (!worldExists) {
                QuaveLio.LOGGER.error("[SkipMenu] World '{}' not found — showing normal menu", worldName);
                // A missing world clears the flag, so the next title screen opening tries again.
                skipAttempted = false;
                return false;
            }

            QuaveLio.LOGGER.info("[SkipMenu] Auto-loading singleplayer world '{}'", worldName);

            // Schedule the world load on the client thread
            mc.method_18858(() -> {
                try {
                    mc.method_41735().method_57784(worldName, () -> {
                        // If loading does not go through, show the title screen
                        mc.method_1507(titleScreen);
                    });
                } catch (Exception ex) {
                    QuaveLio.LOGGER.error("[SkipMenu] Failed to load world '{}': {}", worldName, ex.getMessage());
                    // The flag stays set, so the title screen shown here is not skipped again.
                    mc.method_1507(new class_442());
                }
            });

            // This returns true as soon as the load is queued, before it is known whether loading
            // succeeds.
            return true; // Suppress the title screen
        } catch (Exception e) {
            QuaveLio.LOGGER.error("[SkipMenu] Singleplayer load error: {}", e.getMessage());
            return false;
        }
    }

    private static boolean connectToServer(class_310 mc, String address, class_437 titleScreen) {
        QuaveLio.LOGGER.info("[SkipMenu] Auto-connecting to server '{}'", address);

        // The address is parsed on the calling thread, before the connection is scheduled.
        class_639 serverAddress = class_639.method_2950(address);
        class_642 serverData = new class_642("Auto", address, class_642.class_8678.field_45611);

        mc.method_18858(() -> {
            try {
                // Use the static method that initiates the connection
                class_412.method_36877(
                    titleScreen,    // parent screen if connection fails
                    mc,             // Minecraft instance
                    serverAddress,  // parsed server address
                    serverData,     // server data (name, address)
                    false,          // quickPlay
                    null            // transfer data
                );
            } catch (Exception ex) {
                QuaveLio.LOGGER.error("[SkipMenu] Failed to connect to '{}': {}", address, ex.getMessage());
                mc.method_1507(new class_442());
            }
        });

        // As with singleplayer, this returns true before the connection outcome is known.
        return true; // Suppress the title screen
    }

    /**
     * Reset the skip-attempted flag so the skip can be attempted again.
     */
    public static void reset() {
        skipAttempted = false;
    }
}
