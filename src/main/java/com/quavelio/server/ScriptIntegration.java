package com.quavelio.server;

import com.quavelio.QuaveLio;
import com.quavelio.server.cutscene.CutsceneData;
import com.quavelio.server.cutscene.CutsceneManager;
import com.quavelio.server.cutscene.CutsceneOptions;
import com.quavelio.server.cutscene.CutsceneRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Integration layer between CNPC's ScriptContainer and CNPC Extended.
 *
 * <p>An instance of this class is injected directly into CNPC's
 * {@code ScriptContainer.Data} HashMap as {@code "cnpcext"}. This allows
 * CNPC scripts to use it as a global variable:</p>
 *
 * <pre>
 * var ext = cnpcext;
 * ext.openHtmlGui(event, "ui/main.html", 900, 600, "{}");
 * </pre>
 *
 * <p>Also manages HTML GUI sessions so that htmlGuiEvent dispatches
 * call the correct script container, and maintains ClientBridgeAPI
 * instances per player for server-to-client messaging.</p>
 */
public class ScriptIntegration {

    // Client bridge instances per player
    private static final Map<UUID, ClientBridgeAPI> bridges = new ConcurrentHashMap<>();

    // Active HTML GUI sessions: player UUID → session info
    private static final Map<UUID, HtmlGuiSession> activeSessions = new ConcurrentHashMap<>();

    // Cutscene editor sessions: player UUID → CutsceneData (per-player unique)
    private static final Map<UUID, CutsceneData> editorSessions = new ConcurrentHashMap<>();

    // Server tick counter for periodic cleanup
    private static int tickCounter = 0;

    // Whether we successfully injected the binding
    private static boolean injected = false;

    // Server instance for tick access
    private static MinecraftServer serverInstance;

    /**
     * Stores the context from an HTML GUI session so that
     * htmlGuiEvent scripts can invoke the callback later.
     */
    public static class HtmlGuiSession {
        /**
         * Held as Object and used only reflectively or passed on to HtmlGuiEventWrapper. npc and
         * api may be null.
         */
        public final Object player;       // IPlayer wrapper (from CNPC)
        public final Object npc;          // ICustomNpc wrapper (from CNPC)
        public final Object api;          // INpcAPI or null
        public final Object scriptContainer; // CNPC ScriptContainer for dispatching

        public HtmlGuiSession(Object player, Object npc, Object api, Object scriptContainer) {
            this.player = player;
            this.npc = npc;
            this.api = api;
            this.scriptContainer = scriptContainer;
        }
    }

    /**
     * Fluent handle returned by openHtmlGui().
     */
    public class GuiHandle {
        private final class_3222 player;

        GuiHandle(class_3222 player) {
            this.player = player;
        }

        public GuiHandle setGuiEscapable(boolean escapable) {
            // This can create a new bridge if the player object under this UUID has changed since
            // the handle was made.
            getBridge(player).setGuiEscapable(escapable);
            return this;
        }
    }

    public static void init() {
        QuaveLio.LOGGER.info("ScriptIntegration initialized");
    }

    /**
     * Get or create the ClientBridgeAPI for a player.
     */
    public static ClientBridgeAPI getBridge(class_3222 player) {
        // method_5667 yields the player's UUID, which is the key for all per-player maps here.
        ClientBridgeAPI existing = bridges.get(player.method_5667());
        // Reuse only when the cached bridge wraps this exact player object, compared by reference.
        // A new player object under the same UUID gets a fresh bridge instead of one bound to the
        // old object.
        if (existing != null && existing.getPlayer() == player) {
            return existing;
        }
        ClientBridgeAPI bridge = new ClientBridgeAPI(player);
        // This replaces any earlier bridge under the same UUID. The old bridge is simply dropped;
        // nothing here closes it.
        bridges.put(player.method_5667(), bridge);
        return bridge;
    }

    // =========================================================================
    //  Client Bridge Methods (called from CNPC scripts as cnpcext.xxx)
    // =========================================================================

    /**
     * Get a ClientBridgeAPI for sending messages to a player's mods.
     * Usage: var bridge = cnpcext.getClientBridge(player);
     */
    public ClientBridgeAPI getClientBridge(class_3222 player) {
        return getBridge(player);
    }

    // =========================================================================
    //  Script Command Registration
    // =========================================================================

    /**
     * Register a command from a CNPC script with a JSON handler spec.
     * Usage: cnpcext.registerCommand("test", JSON.stringify({...}));
     */
    public boolean registerCommand(String name, String jsonDefinition) {
        return ScriptCommandRegistrar.registerCommand(name, jsonDefinition);
    }

    /**
     * Get the entity network ID from a CNPC entity wrapper.
     * The wrapper may have a getMCEntity() method that returns the Minecraft entity.
     */
    public int entityId(Object entityWrapper) {
        QuaveLio.LOGGER.info("[entityId] Called with: {} (class={})", entityWrapper, entityWrapper != null ? entityWrapper.getClass().getName() : "null");
        // -1 is the sentinel for a null wrapper, a wrapper without getMCEntity, a failed call, or
        // a non-entity result.
        if (entityWrapper == null) return -1;
        try {
            // Get the underlying Minecraft entity from the wrapper
            java.lang.reflect.Method getMCEntity = entityWrapper.getClass().getMethod("getMCEntity");
            Object mcEntity = getMCEntity.invoke(entityWrapper);
            QuaveLio.LOGGER.info("[entityId] getMCEntity returned: {} (class={}, isEntity={})", mcEntity, mcEntity != null ? mcEntity.getClass().getName() : "null", mcEntity instanceof net.minecraft.class_1297);
            if (mcEntity instanceof net.minecraft.class_1297) {
                int id = ((net.minecraft.class_1297) mcEntity).method_5628();
                QuaveLio.LOGGER.info("[entityId] Returning entity ID: {}", id);
                return id;
            }
        } catch (Exception e) {
            QuaveLio.LOGGER.error("entityId: could not extract entity ID from {} — {}",
                    entityWrapper.getClass().getName(), e.getMessage());
        }
        QuaveLio.LOGGER.warn("[entityId] Returning -1 for {}", entityWrapper);
        return -1;
    }

    /**
     * Serialize the NBT data of a CNPC entity wrapper to an SNBT string.
     * Includes a top-level "id" field with the entity's registry name so the
     * client knows which type to instantiate.
     * Usage: var nbt = cnpcext.entityNbt(event.entity);
     */
    public String entityNbt(Object entityWrapper) {
        // The result is never null: an empty string is returned for a null wrapper, a non-entity
        // result or any failure.
        if (entityWrapper == null) return "";
        try {
            java.lang.reflect.Method getMCEntity = entityWrapper.getClass().getMethod("getMCEntity");
            Object mcEntity = getMCEntity.invoke(entityWrapper);
            if (!(mcEntity instanceof net.minecraft.class_1297)) return "";
            net.minecraft.class_1297 entity = (net.minecraft.class_1297) mcEntity;
            net.minecraft.class_2487 tag = new net.minecraft.class_2487();
            entity.method_5662(tag);
            // Add the entity type so the client can create the right Entity class
            tag.method_10582("id", net.minecraft.class_7923.field_41177.method_10221(
                    entity.method_5864()).toString());
            return tag.toString();
        } catch (Exception e) {
            QuaveLio.LOGGER.error("entityNbt: failed for {} — {}",
                    entityWrapper.getClass().getName(), e.getMessage());
            return "";
        }
    }

    /**
     * Open an HTML GUI for a player by filename and return a GuiHandle.
     */
    public GuiHandle openHtmlGui(Object eventOrPlayer, String filename, int width, int height, String jsonData) {
        Object playerWrapper = null;
        Object npc = null;
        Object api = null;
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        // Order matters: the argument is first tried as a player wrapper (getMCEntity returning a
        // player). Only if that yields nothing is it treated as an event with public player, npc
        // and API fields.
        if (mcPlayer != null) {
            // Direct IPlayer wrapper passed
            playerWrapper = eventOrPlayer;
            // A bare player has no npc, so the API comes from NpcAPI.Instance(), which is null if
            // that lookup fails.
            api = resolveNpcAPI();
        } else {
            // Try: event object with .player, .npc, .API fields
            mcPlayer = extractServerPlayer(eventOrPlayer);
            if (mcPlayer != null) {
                // Any of these fields may be missing and come back null; the session stores
                // whatever was found.
                playerWrapper = getField(eventOrPlayer, "player");
                npc = getField(eventOrPlayer, "npc");
                api = getField(eventOrPlayer, "API");
            }
        }
        if (mcPlayer == null) {
            QuaveLio.LOGGER.error("openHtmlGui: could not extract ServerPlayer from argument ({})",
                    eventOrPlayer != null ? eventOrPlayer.getClass().getName() : "null");
            // Scripts that chain on the returned handle must check for null first.
            return null;
        }
        // Get the current script container
        Object scriptContainer = getCurrentScriptContainer();
        // Store session for htmlGuiEvent
        activeSessions.put(mcPlayer.method_5667(), new HtmlGuiSession(playerWrapper, npc, api, scriptContainer));
        QuaveLio.LOGGER.debug("Stored HTML session for {}", mcPlayer.method_5477().getString());
        // Get or create bridge and send openGui action
        ClientBridgeAPI bridge = getBridge(mcPlayer);
        bridge.openHtmlGui(filename, width, height, jsonData);
        return new GuiHandle(mcPlayer);
    }

    // ── Overlay methods (called from CNPC scripts as cnpcext.xxx) ──

    /**
     * Open a floating HUD overlay panel.
     * Usage: cnpcext.openOverlay(event, "my_overlay", "ui/hud.html", -1, 2, 310, 160, "{}");
     */
    public void openOverlay(Object eventOrPlayer, String name, String filename,
                            float x, float y, int width, int height, String jsonData) {
        openOverlay(eventOrPlayer, name, filename, x, y, width, height, jsonData, false);
    }

    /**
     * Open a floating HUD overlay panel with persistence option.
     * Usage: cnpcext.openOverlay(event, "my_overlay", "ui/hud.html", -1, 2, 310, 160, "{}", true);
     */
    public void openOverlay(Object eventOrPlayer, String name, String filename,
                            float x, float y, int width, int height, String jsonData, boolean persistent) {
        Object playerWrapper = null;
        Object npc = null;
        Object api = null;
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        if (mcPlayer != null) {
            playerWrapper = eventOrPlayer;
            api = resolveNpcAPI();
        } else {
            mcPlayer = extractServerPlayer(eventOrPlayer);
            if (mcPlayer != null) {
                playerWrapper = getField(eventOrPlayer, "player");
                npc = getField(eventOrPlayer, "npc");
                api = getField(eventOrPlayer, "API");
            }
        }
        if (mcPlayer == null) {
            QuaveLio.LOGGER.error("openOverlay: could not extract ServerPlayer");
            return;
        }
        Object scriptContainer = getCurrentScriptContainer();
        // A session is only created when none exists and a container could be read. So opening an
        // overlay never replaces the session of an open HTML GUI, whose callbacks keep going to
        // the GUI's container.
        if (scriptContainer != null && !activeSessions.containsKey(mcPlayer.method_5667())) {
            activeSessions.put(mcPlayer.method_5667(),
                    new HtmlGuiSession(playerWrapper, npc, api, scriptContainer));
            QuaveLio.LOGGER.debug("Stored overlay session for {}", mcPlayer.method_5477().getString());
        }
        ClientBridgeAPI bridge = getBridge(mcPlayer);
        bridge.openOverlay(name, filename, x, y, width, height, jsonData, persistent);
    }

    /**
     * Update an overlay's data.
     * Usage: cnpcext.updateOverlay(event, "my_overlay", "{\"hp\":90}");
     */
    public void updateOverlay(Object eventOrPlayer, String name, String jsonData) {
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        if (mcPlayer == null) mcPlayer = extractServerPlayer(eventOrPlayer);
        if (mcPlayer == null) return;
        getBridge(mcPlayer).updateOverlay(name, jsonData);
    }

    /**
     * Hide an overlay.
     * Usage: cnpcext.hideOverlay(event, "my_overlay");
     */
    public void hideOverlay(Object eventOrPlayer, String name) {
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        if (mcPlayer == null) mcPlayer = extractServerPlayer(eventOrPlayer);
        if (mcPlayer == null) return;
        getBridge(mcPlayer).hideOverlay(name);
    }

    /**
     * Show a previously hidden overlay.
     * Usage: cnpcext.showOverlay(event, "my_overlay");
     */
    public void showOverlay(Object eventOrPlayer, String name) {
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        if (mcPlayer == null) mcPlayer = extractServerPlayer(eventOrPlayer);
        if (mcPlayer == null) return;
        getBridge(mcPlayer).showOverlay(name);
    }

    /**
     * Close and remove an overlay.
     * Usage: cnpcext.closeOverlay(event, "my_overlay");
     */
    public void closeOverlay(Object eventOrPlayer, String name) {
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        if (mcPlayer == null) mcPlayer = extractServerPlayer(eventOrPlayer);
        if (mcPlayer == null) return;
        getBridge(mcPlayer).closeOverlay(name);
    }

    /**
     * Check if an overlay is currently active.
     * Usage: var visible = cnpcext.hasOverlay(event, "my_overlay");
     */
    public boolean hasOverlay(Object eventOrPlayer, String name) {
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        if (mcPlayer == null) mcPlayer = extractServerPlayer(eventOrPlayer);
        if (mcPlayer == null) return false;
        return getBridge(mcPlayer).hasOverlay(name);
    }

    /**
     * Hide a built-in HUD element on the player's HUD.
     * Usage: cnpcext.hideHudElement(event, "a:health");
     */
    public void hideHudElement(Object eventOrPlayer, String element) {
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        if (mcPlayer == null) mcPlayer = extractServerPlayer(eventOrPlayer);
        if (mcPlayer == null) return;
        getBridge(mcPlayer).hideHudElement(element);
    }

    /**
     * Restore a hidden built-in HUD element on the player's HUD.
     * Usage: cnpcext.showHudElement(event, "a:health");
     */
    public void showHudElement(Object eventOrPlayer, String element) {
        class_3222 mcPlayer = extractMCPlayer(eventOrPlayer);
        if (mcPlayer == null) mcPlayer = extractServerPlayer(eventOrPlayer);
        if (mcPlayer == null) return;
        getBridge(mcPlayer).showHudElement(element);
    }

    /**
     * Get the active session for a player.
     */
    public static HtmlGuiSession getSession(UUID playerUuid) {
        return activeSessions.get(playerUuid);
    }

    /**
     * Remove a session (called when GUI is closed).
     */
    public static void closeSession(UUID playerUuid) {
        // Only the GUI session is removed; the player's bridge and any editor session stay.
        activeSessions.remove(playerUuid);
    }

    // -------------------------------------------------------------------------
    //  Lifecycle hooks
    // -------------------------------------------------------------------------

    public static void onServerStarted(MinecraftServer server) {
        // Set before injection. Until it is set, onServerTick skips cutscene playback and logout
        // cannot notify the cutscene manager.
        serverInstance = server;
        // Load all cutscenes from disk
        CutsceneRegistry.load(server.method_27050(net.minecraft.class_5218.field_24188));
        // Try to inject binding immediately (CNPC's controller may already be initialized)
        injectBinding();
    }

    public static void onServerTick() {
        // The first cleanup runs at tick 200 and the first injection retry at tick 100, counting
        // from 0.
        tickCounter++;

        // Cleanup stale query callbacks every 200 ticks (~10 seconds)
        if (tickCounter % 200 == 0) {
            PendingQueryManager.cleanup();
        }

        // Retry injection every 100 ticks (~5 seconds) in case CNPC's controller
        // wasn't ready at SERVER_STARTED time. Up to 6 attempts.
        if (!injected && tickCounter % 100 == 0 && tickCounter <= 600) {
            injectBinding();
        }

        // Advance active cutscene playback
        if (serverInstance != null) {
            CutsceneManager.tick(serverInstance);
        }
    }

    public static void onPlayerLogout(UUID uuid) {
        // Let the cutscene manager clean up before the per-player state is removed
        if (serverInstance != null) {
            class_3222 player = serverInstance.method_3760().method_14602(uuid);
            if (player != null) {
                CutsceneManager.onDisconnect(uuid, player);
            }
        }
        // The bridge, GUI session and editor session are all dropped together, so a reconnecting
        // player starts with none of them.
        bridges.remove(uuid);
        activeSessions.remove(uuid);
        editorSessions.remove(uuid);
    }

    // -------------------------------------------------------------------------
    //  Binding injection
    // -------------------------------------------------------------------------

    /**
     * Inject the cnpcext instance into CNPC's ScriptContainer.Data HashMap.
     */
    @SuppressWarnings("unchecked")
    private static void injectBinding() {
        try {
            Class<?> containerClass = Class.forName("noppes.npcs.controllers.ScriptContainer");
            java.lang.reflect.Field dataField = containerClass.getDeclaredField("Data");
            dataField.setAccessible(true);
            // Data is a static field, hence get(null). If it is not a HashMap, the cast throws,
            // the general catch logs it, and a later tick retries.
            HashMap<String, Object> data = (HashMap<String, Object>) dataField.get(null);

            // Each successful injection stores a new instance. All state lives in static maps, so
            // every instance shares the same bridges and sessions.
            data.put("cnpcext", new ScriptIntegration());
            injected = true;
            QuaveLio.LOGGER.info("Injected 'cnpcext' into ScriptContainer.Data (size={})", data.size());
        } catch (ClassNotFoundException e) {
            // CNPC not present — skip injection
            QuaveLio.LOGGER.debug("CNPC not present, skipping script integration");
            // Set even though nothing was injected, so the tick retry loop ends when CNPC is
            // absent.
            injected = true; // mark as done to stop retrying
        } catch (Exception e) {
            QuaveLio.LOGGER.error("Failed to inject cnpcext binding: {}", e.getMessage());
        }
    }

    /**
     * Get the current ScriptContainer from CNPC's ScriptContainer.Current.
     */
    private static Object getCurrentScriptContainer() {
        try {
            Class<?> containerClass = Class.forName("noppes.npcs.controllers.ScriptContainer");
            java.lang.reflect.Field currentField = containerClass.getDeclaredField("Current");
            currentField.setAccessible(true);
            return currentField.get(null);
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("Could not get current ScriptContainer: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Extract the Minecraft ServerPlayer (class_3222) from a CNPC script event object.
     * The event has a .player field that returns a CNPC IPlayer wrapper,
     * which has a getMCEntity() method that returns the ServerPlayer.
     */
    private static class_3222 extractServerPlayer(Object event) {
        try {
            // First try to get the CNPC IPlayer wrapper via reflection
            Object playerWrapper = getField(event, "player");
            if (playerWrapper == null) return null;

            // Call getMCEntity() on the IPlayer wrapper
            return extractMCPlayer(playerWrapper);
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("Could not extract ServerPlayer from event: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Extract the Minecraft ServerPlayer (class_3222) from a CNPC IPlayer wrapper.
     * This handles the case where the caller passes `player` directly instead of `event`.
     */
    private static class_3222 extractMCPlayer(Object playerWrapper) {
        if (playerWrapper == null) return null;
        try {
            java.lang.reflect.Method getMCEntity = playerWrapper.getClass().getMethod("getMCEntity");
            Object mcEntity = getMCEntity.invoke(playerWrapper);
            // A wrapper whose entity is not a player yields null, which sends callers on to the
            // event-field path.
            if (mcEntity instanceof class_3222) {
                return (class_3222) mcEntity;
            }
        } catch (NoSuchMethodException e) {
            // No getMCEntity() method — not a wrapper, fail silently
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("Could not extract ServerPlayer from IPlayer: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Resolve the global INpcAPI via NpcAPI.Instance().
     */
    private static Object resolveNpcAPI() {
        try {
            Class<?> npcApiClass = Class.forName("noppes.npcs.api.NpcAPI");
            java.lang.reflect.Method instanceMethod = npcApiClass.getMethod("Instance");
            return instanceMethod.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get a named field from an object via reflection.
     */
    private static Object getField(Object obj, String fieldName) {
        if (obj == null) return null;
        try {
            // getField only finds public fields, inherited ones included. Any failure, including a
            // missing field, returns null.
            java.lang.reflect.Field f = obj.getClass().getField(fieldName);
            return f.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fire an htmlGuiEvent for a player's active session.
     * Called when the client sends a callback.
     */
    public static void fireHtmlGuiEvent(UUID playerUuid, String eventName, String eventData) {
        HtmlGuiSession session = activeSessions.get(playerUuid);
        if (session == null) {
            QuaveLio.LOGGER.debug("No active HTML session for player {}", playerUuid);
            return;
        }
        // Sessions from openHtmlGui can carry a null container when Current could not be read.
        // Such sessions receive no events.
        if (session.scriptContainer == null) {
            QuaveLio.LOGGER.debug("No ScriptContainer in session for player {}", playerUuid);
            return;
        }

        QuaveLio.LOGGER.debug("Firing htmlGuiEvent '{}' for player {}", eventName, playerUuid);

        HtmlGuiEventWrapper wrapper = new HtmlGuiEventWrapper(
                session.player, session.npc, session.api, eventName, eventData);

        // Call run("htmlGuiEvent", wrapper) on the CNPC ScriptContainer
        try {
            // The lookup needs a public run(String, Object) with exactly these parameter types.
            java.lang.reflect.Method run = session.scriptContainer.getClass().getMethod("run", String.class, Object.class);
            // An exception thrown inside the script arrives wrapped in InvocationTargetException,
            // with the script's own error as its cause.
            run.invoke(session.scriptContainer, "htmlGuiEvent", wrapper);
        } catch (Exception e) {
            QuaveLio.LOGGER.error("Error firing htmlGuiEvent: {}", e.getMessage());
        }
    }

    // =========================================================================
    //  Cutscene editor sessions
    // =========================================================================

    /**
     * Store a cutscene editor session for a player.
     */
    public static void storeCutsceneEditorSession(UUID playerUuid, CutsceneData data) {
        editorSessions.put(playerUuid, data);
    }

    /**
     * Get the current cutscene editor session for a player.
     */
    public static CutsceneData getCutsceneEditorSession(UUID playerUuid) {
        return editorSessions.get(playerUuid);
    }

    /**
     * Close a cutscene editor session.
     */
    public static void closeCutsceneEditorSession(UUID playerUuid) {
        editorSessions.remove(playerUuid);
    }

    // -------------------------------------------------------------------------
    //  Cutscene API (called from CNPC scripts as cnpcext.xxx)
    // -------------------------------------------------------------------------

    /**
     * Start a cutscene by name.
     * Usage: cnpcext.startCutscene(event, "intro");
     */
    public void startCutscene(Object playerOrEvent, String name) {
        startCutscene(playerOrEvent, name, null);
    }

    /**
     * Start a cutscene by name with options JSON.
     * Usage: cnpcext.startCutscene(event, "intro", JSON.stringify({protect: true, bars: true}));
     */
    public void startCutscene(Object playerOrEvent, String name, String optionsJson) {
        // Unlike the overlay methods, cutscene calls also accept a raw player object.
        class_3222 player = resolvePlayer(playerOrEvent);
        if (player == null) {
            QuaveLio.LOGGER.error("[Cutscene] startCutscene: could not resolve player");
            return;
        }
        CutsceneData data = CutsceneRegistry.get(name);
        if (data == null) {
            QuaveLio.LOGGER.error("[Cutscene] startCutscene: cutscene '{}' not found", name);
            return;
        }
        // Empty cutscenes are rejected before any options are parsed or playback starts.
        if (data.getKeyframes().isEmpty()) {
            QuaveLio.LOGGER.error("[Cutscene] startCutscene: cutscene '{}' has no keyframes", name);
            return;
        }
        // optionsJson is null when the two-argument overload is used.
        CutsceneOptions options = CutsceneOptions.fromJson(optionsJson);
        // Apply defaults from cutscene data
        options.applyDataDefaults(data);
        CutsceneManager.play(player, data, options);
    }

    /**
     * Stop the current cutscene for a player.
     * Usage: cnpcext.stopCutscene(event);
     */
    public void stopCutscene(Object playerOrEvent) {
        class_3222 player = resolvePlayer(playerOrEvent);
        if (player != null) {
            CutsceneManager.stop(player);
        }
    }

    /**
     * Pause the current cutscene for a player.
     * Usage: cnpcext.pauseCutscene(event);
     */
    public void pauseCutscene(Object playerOrEvent) {
        class_3222 player = resolvePlayer(playerOrEvent);
        if (player != null) {
            CutsceneManager.pause(player);
        }
    }

    /**
     * Resume a paused cutscene for a player.
     * Usage: cnpcext.resumeCutscene(event);
     */
    public void resumeCutscene(Object playerOrEvent) {
        class_3222 player = resolvePlayer(playerOrEvent);
        if (player != null) {
            CutsceneManager.resume(player);
        }
    }

    /**
     * Check if a player is currently in a cutscene.
     * Usage: var inCutscene = cnpcext.isInCutscene(event);
     * Returns: boolean
     */
    public boolean isInCutscene(Object playerOrEvent) {
        class_3222 player = resolvePlayer(playerOrEvent);
        return player != null && CutsceneManager.isInCutscene(player);
    }

    /**
     * Play an ad-hoc camera cutscene from JSON keyframe data (no file needed).
     * JSON format: {"protect": true, "speed": 1, "hideHud": true, "bars": true, "keyframes": [...]}
     * Usage: cnpcext.moveCamera(player, JSON.stringify({keyframes: [...], protect: true}));
     */
    public void moveCamera(Object playerOrEvent, String json) {
        class_3222 player = resolvePlayer(playerOrEvent);
        if (player == null) {
            QuaveLio.LOGGER.error("[Cutscene] moveCamera: could not resolve player");
            return;
        }
        try {
            // Malformed JSON, or JSON that is not an object, throws here and is caught below, so
            // nothing plays.
            com.google.gson.JsonObject obj = com.google.gson.JsonParser.parseString(json).getAsJsonObject();

            // Build a temporary CutsceneData from the JSON
            CutsceneData data = new CutsceneData("__adhoc__");
            // A missing or non-array "keyframes" leaves the list empty, which is rejected just
            // below.
            if (obj.has("keyframes") && obj.get("keyframes").isJsonArray()) {
                for (com.google.gson.JsonElement el : obj.getAsJsonArray("keyframes")) {
                    // A single non-object element throws and aborts the whole call; no partial
                    // cutscene is played.
                    data.getKeyframes().add(CutsceneData.Keyframe.fromJson(el.getAsJsonObject()));
                }
            }
            if (data.getKeyframes().isEmpty()) {
                QuaveLio.LOGGER.error("[Cutscene] moveCamera: no keyframes in JSON");
                return;
            }

            // Build options from JSON
            CutsceneOptions options = new CutsceneOptions();
            // Keys not present keep the CutsceneOptions defaults. No data defaults are applied on
            // this path, and a value of the wrong type throws into the catch below.
            if (obj.has("protect")) options.protect = obj.get("protect").getAsBoolean();
            if (obj.has("speed")) options.speed = obj.get("speed").getAsFloat();
            if (obj.has("hideHud")) options.hideHud = obj.get("hideHud").getAsBoolean();
            if (obj.has("bars")) options.bars = obj.get("bars").getAsBoolean();

            CutsceneManager.play(player, data, options);
        } catch (Exception e) {
            QuaveLio.LOGGER.error("[Cutscene] moveCamera failed: {}", e.getMessage());
        }
    }

    /**
     * Resolve a player from a CNPC event, IPlayer wrapper, or raw ServerPlayer.
     */
    private class_3222 resolvePlayer(Object obj) {
        // Checked in order: raw player, then player wrapper, then event with a player field. The
        // first non-null result wins.
        if (obj instanceof class_3222) {
            return (class_3222) obj;
        }
        class_3222 player = extractMCPlayer(obj);
        if (player != null) return player;
        return extractServerPlayer(obj);
    }

}
