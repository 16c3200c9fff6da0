package com.quavelio.client;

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
 * Client-side config for QuaveLio.
 * Stored in config/quavelio-client.json.
 *
 * Controls the skip-menu behavior: a singleplayer world or
 * multiplayer server target, skipping the main menu.
 */
public class ClientConfig {

    /**
     * Resolved directly under Fabric's config dir, not inside the quavelio folder CommonSetup
     * creates.
     */
    private static final String CONFIG_FILENAME = "quavelio-client.json";

    /** Skip mode: "disabled" (default), "singleplayer", or "server" */
    public static String skipMenuMode = "disabled";

    /**
     * Target identifier for skip-menu:
     * - singleplayer mode → world folder name
     * - server mode → server address (e.g. "play.example.com:25565")
     */
    public static String skipMenuTarget = "";

    /** If true, 'Disconnect' closes MC instead of returning to the title screen. */
    public static boolean quitOnDisconnect = false;

    public static void load() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_FILENAME);

        // Missing keys keep their field defaults. Values are not checked, so any skipMenuMode
        // string is accepted. The _-prefixed help keys are ignored.
        if (Files.exists(configPath)) {
            try {
                String json = Files.readString(configPath, StandardCharsets.UTF_8);
                JsonObject obj = JsonParser.parseString(json).getAsJsonObject();

                if (obj.has("skipMenuMode")) skipMenuMode = obj.get("skipMenuMode").getAsString();
                if (obj.has("skipMenuTarget")) skipMenuTarget = obj.get("skipMenuTarget").getAsString();
                if (obj.has("quitOnDisconnect")) quitOnDisconnect = obj.get("quitOnDisconnect").getAsBoolean();

                QuaveLio.LOGGER.info("Loaded client config from {}", CONFIG_FILENAME);
            } catch (Exception e) {
                QuaveLio.LOGGER.error("Failed to load client config: {}", e.getMessage());
                // A parse or type error rewrites the file from the current fields. Fields read
                // before the error keep their new values, so the rewrite can mix file values and
                // defaults.
                save(configPath);
            }
        } else {
            // First run writes the defaults so the file exists for editing.
            save(configPath);
        }
    }

    private static void save(Path configPath) {
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("_comment", "QuaveLio Client Config");
            obj.addProperty("_skipMenuMode_help", "\"disabled\", \"singleplayer\", or \"server\"");
            obj.addProperty("_skipMenuTarget_help", "World folder name (singleplayer) or server address like play.server.com:25565 (server)");
            obj.addProperty("skipMenuMode", skipMenuMode);
            obj.addProperty("skipMenuTarget", skipMenuTarget);
            obj.addProperty("_quitOnDisconnect_help", "true = 'Disconnect' closes MC instead of going to title. Only when skipMenuMode != disabled.");
            obj.addProperty("quitOnDisconnect", quitOnDisconnect);

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Replaces the whole file. Only IOException is caught, and a failure is logged without
            // retry.
            Files.writeString(configPath, gson.toJson(obj), StandardCharsets.UTF_8);
            QuaveLio.LOGGER.info("Created default client config: {}", CONFIG_FILENAME);
        } catch (IOException e) {
            QuaveLio.LOGGER.error("Failed to save client config: {}", e.getMessage());
        }
    }
}
