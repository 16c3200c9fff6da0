package com.quavelio;

import com.quavelio.network.NetworkHandler;
import com.quavelio.server.ClientBridgeAPI;
import com.quavelio.server.GlobalPreloader;
import com.quavelio.server.ModCommands;
import com.quavelio.server.ModConfig;
import com.quavelio.server.ScriptCommandRegistrar;
import com.quavelio.server.ScriptIntegration;
import com.quavelio.server.cutscene.CutsceneManager;
import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

import org.slf4j.Logger;

public class QuaveLio implements ModInitializer {

    /**
     * CommonSetup spells this folder name out itself, so changing MODID does not move the config
     * folder.
     */
    public static final String MODID   = "quavelio";
    public static final String VERSION = "1.1.0";
    public static final Logger LOGGER  = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        LOGGER.info("QuaveLio v{} initializing (Fabric 1.21.1)", VERSION);

        // Load config
        ModConfig.load();

        // Register all S2C and C2S network packet payloads
        NetworkHandler.registerS2C();
        // Both packet directions are registered during init, ahead of every connection and
        // lifecycle hook below.
        NetworkHandler.registerC2S();

        // Integration layer
        ScriptIntegration.init();

        // Create config folders if missing
        CommonSetup.createConfigFolders();

        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                ModCommands.register(dispatcher));

        // Server lifecycle events
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // setServer must stay ahead of loadPersistentCommands so the registrar holds the
            // server before restoring commands, and the preload ahead of it so a new world's
            // template commands.json is in place.
            ScriptCommandRegistrar.setServer(server);
            GlobalPreloader.onServerStarted(server);
            ScriptCommandRegistrar.loadPersistentCommands();
            ScriptIntegration.onServerStarted(server);
        });

        // Called at the end of every server tick; the handler receives no server argument.
        ServerTickEvents.END_SERVER_TICK.register(server -> ScriptIntegration.onServerTick());

        // Player disconnect cleanup
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Runs directly inside the disconnect callback, unlike JOIN, which defers its work.
            ScriptIntegration.onPlayerLogout(handler.method_32311().method_5667());
        });

        // Player join: sync scripts path to the client
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            // Join work is queued through server.execute instead of running in the callback. A
            // null bridge skips only the path sync; onReconnect still runs.
            server.execute(() -> {
                ClientBridgeAPI bridge = ScriptIntegration.getBridge(player);
                if (bridge != null) bridge.syncScriptsPath();

                // Let the cutscene manager handle the reconnecting player
                CutsceneManager.onReconnect(player);
            });
        });

        LOGGER.info("QuaveLio v{} loaded — client scripting + MCEF HTML GUI addon", VERSION);
    }
}
