/*
 * Keeps the mod settings in public static fields with built-in defaults and fills them from a JSON
 * file in the Fabric config directory when load() runs. Keys missing from the file keep their
 * defaults, and a missing or unreadable file is rewritten from the current field values. Other
 * classes read these fields directly and may also write them, as the forced sync does with
 * overwriteExisting.
 */
package com.quavelio.server;

import com.quavelio.QuaveLio;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Simple JSON-based configuration for QuaveLio.
 * Reads from config/quavelio-common.json.
 * If the file doesn't exist, creates it with default values.
 */
public class ModConfig {

    private static final String CONFIG_FILENAME = "quavelio-common.json";

    // ── Config values ──
    public static boolean enableGlobalScripts = true;
    public static boolean enableGlobalNpcData = true;
    public static boolean overwriteExisting = false;
    public static boolean verboseLogging = false;
    /**
     * Any string from the file is accepted; nothing here checks it against a set of modes.
     */
    public static String commandsSyncMode = "merge";

    /**
     * Load config from JSON file. Creates default file if it doesn't exist.
     */
    public static void load() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILENAME);

        if (Files.exists(configPath)) {
            try {
                String content = Files.readString(configPath, StandardCharsets.UTF_8);
                // Each key is optional, so a partial file keeps the defaults for the rest. A value
                // Gson cannot convert throws and falls into the catch.
                JsonObject root = JsonParser.parseString(content).getAsJsonObject();

                if (root.has("enableGlobalScripts"))
                    enableGlobalScripts = root.get("enableGlobalScripts").getAsBoolean();
                if (root.has("enableGlobalNpcData"))
                    enableGlobalNpcData = root.get("enableGlobalNpcData").getAsBoolean();
                if (root.has("overwriteExisting"))
                    overwriteExisting = root.get("overwriteExisting").getAsBoolean();
                if (root.has("verboseLogging"))
                    verboseLogging = root.get("verboseLogging").getAsBoolean();
                if (root.has("commandsSyncMode"))
                    commandsSyncMode = root.get("commandsSyncMode").getAsString();

                QuaveLio.LOGGER.info("Loaded config from {}", CONFIG_FILENAME);
            } catch (Exception e) {
                QuaveLio.LOGGER.error("Failed to load config: {}", e.getMessage());
                // Fields read before the failing key keep their new values, so save writes that
                // mix back, replacing the broken file.
                save(configPath); // write current values
            }
        } else {
            save(configPath); // create default config
        }
    }

    /**
     * Save the current config values to the JSON file.
     */
    private static void save(Path configPath) {
        try {
            JsonObject root = new JsonObject();
            // The _comment1 key is for people reading the file. load ignores it because it only
            // asks for the known keys.
            root.addProperty("_comment1", "QuaveLio v" + QuaveLio.VERSION + " Configuration");
            root.addProperty("enableGlobalScripts", enableGlobalScripts);
            root.addProperty("enableGlobalNpcData", enableGlobalNpcData);
            root.addProperty("overwriteExisting", overwriteExisting);
            root.addProperty("verboseLogging", verboseLogging);
            root.addProperty("commandsSyncMode", commandsSyncMode);

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            Files.writeString(configPath, gson.toJson(root), StandardCharsets.UTF_8);
            // The same message is logged whether the file was new or was rewritten after a load
            // error.
            QuaveLio.LOGGER.info("Created default config: {}", CONFIG_FILENAME);
        } catch (IOException e) {
            QuaveLio.LOGGER.error("Failed to save config: {}", e.getMessage());
        }
    }
}
