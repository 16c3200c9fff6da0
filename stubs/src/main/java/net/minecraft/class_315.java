// Stand-in for Minecraft's GameOptions (intermediary class_315); not the real class.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/** Options read from options.txt ("key:value" lines) when present, otherwise the game's defaults. */
public class class_315 {
    final Map<String, String> file = new HashMap<>();
    private final class_7172<Integer> fov;
    private final class_7172<Integer> viewDistance;
    private final class_7172<Integer> guiScale;
    private final class_7172<Integer> maxFps;
    private final class_7172<class_5365> graphicsMode;
    private final class_7172<Boolean> fullscreen;
    private final class_7172<Boolean> vsync;
    private final class_7172<Boolean> bobView;
    /**
     * Fixed default bindings; "key_" lines in options.txt are not applied here, while Minecraft
     * loads rebound keys from them.
     */
    public final class_304[] field_1839 = {
        new class_304("key.forward", 87, "W"), new class_304("key.left", 65, "A"),
        new class_304("key.back", 83, "S"), new class_304("key.right", 68, "D"),
        new class_304("key.jump", 32, "Space"), new class_304("key.sneak", 340, "Left Shift"),
        new class_304("key.inventory", 69, "E"), new class_304("key.chat", 84, "T")
    };

    public class_315(Path gameDir) {
        Path path = gameDir.resolve("options.txt");
        if (Files.exists(path)) {
            try {
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) file.put(line.substring(0, colon), line.substring(colon + 1).trim());
                }
            } catch (IOException e) {
                System.out.println("[Options] Could not read options.txt: " + e.getMessage());
            }
        }
        // A value that does not parse, such as "renderDistance:far", throws and stops
        // construction, and ranges are not checked; Minecraft logs a bad value and keeps the
        // default.
        fov = new class_7172<>((int) Math.round(70 + 40 * Double.parseDouble(file.getOrDefault("fov", "0.0"))));
        viewDistance = new class_7172<>(Integer.parseInt(file.getOrDefault("renderDistance", "12")));
        guiScale = new class_7172<>(Integer.parseInt(file.getOrDefault("guiScale", "0")));
        maxFps = new class_7172<>(Integer.parseInt(file.getOrDefault("maxFps", "120")));
        graphicsMode = new class_7172<>(class_5365.values()[Integer.parseInt(file.getOrDefault("graphicsMode", "1"))]);
        fullscreen = new class_7172<>(Boolean.parseBoolean(file.getOrDefault("fullscreen", "false")));
        vsync = new class_7172<>(Boolean.parseBoolean(file.getOrDefault("enableVsync", "true")));
        bobView = new class_7172<>(Boolean.parseBoolean(file.getOrDefault("bobView", "true")));
    }

    public class_7172<Integer> method_41808() { return fov; }
    public class_7172<Integer> method_42503() { return viewDistance; }
    public class_7172<Integer> method_42474() { return guiScale; }
    public class_7172<class_5365> method_42534() { return graphicsMode; }
    public class_7172<Integer> method_42524() { return maxFps; }
    public class_7172<Boolean> method_42447() { return fullscreen; }
    public class_7172<Boolean> method_42433() { return vsync; }
    public class_7172<Boolean> method_42448() { return bobView; }

    public float method_1630(class_3419 category) {
        return Float.parseFloat(file.getOrDefault("soundCategory_" + category.method_14840(), "1.0"));
    }
}
