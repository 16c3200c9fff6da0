package com.quavelio;

import com.cinemamod.mcef.MCEF;
import com.quavelio.client.BrowserManager;
import com.quavelio.client.CefPreWarmer;
import com.quavelio.client.ClientConfig;
import com.quavelio.client.ClientScriptEngine;
import com.quavelio.client.CnpcSchemeHandler;
import com.quavelio.client.CutsceneCamera;
import com.quavelio.client.CutsceneRenderer;
import com.quavelio.client.HudElementManager;
import com.quavelio.client.KeyStateTracker;
import com.quavelio.client.OverlayManager;
import com.quavelio.client.OverlayRenderer;
import com.quavelio.client.PauseScreenHandler;
import com.quavelio.client.SkipMenuHandler;
import com.quavelio.network.NetworkHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

@Environment(EnvType.CLIENT)
public class QuaveLioClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        QuaveLio.LOGGER.info("QuaveLio client setup");

        // Register S2C packet handlers
        NetworkHandler.registerS2CHandlers();

        // Init client script engine
        ClientScriptEngine.init();

        // Init browser manager
        BrowserManager.init();

        // Pre-warm CEF for faster first browser open
        CefPreWarmer.schedule();

        // Load client config
        ClientConfig.load();

        // Pause screen handling
        PauseScreenHandler.register();

        // Register cnpc:// scheme handler for HTML GUIs
        registerCnpcScheme();

        // Overlay rendering
        OverlayRenderer.register();

        // Cutscene HUD rendering
        HudRenderCallback.EVENT.register(
                (guiGraphics, tickCounter) -> CutsceneRenderer.render(guiGraphics, tickCounter.method_60638()));

        // Client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The script engine ticks before the cutscene camera, at the end of each client tick.
            ClientScriptEngine.clientTick();
            CutsceneCamera.clientTick();
            // Notify the skip-menu handler of the open screen
            if (client.field_1755 != null) {
                // This runs on every tick while any screen is open, not just on the tick it opens.
                SkipMenuHandler.onScreenOpen(client.field_1755);
            }
        });

        // Clean up on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Cleanup is queued through execute, so the browser teardown and the overlay, HUD,
            // key-state and scripts-root resets all run as one client task.
            client.execute(() -> {
                BrowserManager.destroyBrowserSilently();
                OverlayManager.closeAll();
                HudElementManager.reset();
                KeyStateTracker.reset();
                CnpcSchemeHandler.clearScriptsRoot();
            });
        });
    }

    private void registerCnpcScheme() {
        try {
            if (MCEF.isInitialized()) {
                doRegisterScheme();
            } else {
                // If MCEF reports a failed init, the callback does nothing and the scheme stays
                // unregistered.
                MCEF.scheduleForInit(success -> {
                    if (success) doRegisterScheme();
                });
            }
        } catch (NoClassDefFoundError e) {
            QuaveLio.LOGGER.warn("MCEF not found — cnpc:// scheme not registered");
        }
    }

    private void doRegisterScheme() {
        // Each call of the factory builds a fresh CnpcSchemeHandler from that request's URL.
        MCEF.getApp().getHandle().registerSchemeHandlerFactory(
                CnpcSchemeHandler.getScheme(), "",
                (browser, frame, url, request) -> new CnpcSchemeHandler(request.getURL())
        );
        QuaveLio.LOGGER.info("Registered cnpc:// scheme handler");
    }
}
