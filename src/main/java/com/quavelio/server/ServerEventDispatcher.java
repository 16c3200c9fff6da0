package com.quavelio.server;

import com.quavelio.QuaveLio;
import com.quavelio.server.cutscene.CutsceneData;
import com.quavelio.server.cutscene.CutsceneManager;
import com.quavelio.server.cutscene.CutsceneOptions;
import com.quavelio.server.cutscene.CutsceneRegistry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Server-side event dispatcher — receives events from clients and
 * dispatches them to CNPC scripts.
 * 
 * Handles:
 *   - HTML GUI events from browser JS (htmlGuiEvent packets)
 *   - HTML GUI close events (htmlGuiClosed packets)
 *   - Overlay events (overlayEvent packets)
 *   - Key state updates (keyState packets)
 * 
 * Dispatches to CNPC script events so NPC/player scripts can handle them.
 */
public class ServerEventDispatcher {

    /**
     * Dispatch a client event received from the browser or CNPC widget system.
     *
     * @param player    the player who triggered the event
     * @param eventType the event type string ("htmlGuiEvent", "overlayEvent", etc.)
     * @param data      the full NBT payload from the client
     */
    public static void dispatchClientEvent(class_3222 player, String eventType, class_2487 data) {
        QuaveLio.LOGGER.debug("Client event from {}: type={}",
            player.method_5477().getString(), eventType);

        // eventType must not be null, because a switch on a null String throws
        // NullPointerException. Names are matched case-sensitively.
        switch (eventType) {
            case "htmlGuiEvent":
                dispatchHtmlGuiEvent(player, data);
                break;
            case "htmlGuiClosed":
                dispatchHtmlGuiClosed(player, data);
                break;
            case "overlayEvent":
                dispatchOverlayEvent(player, data);
                break;
            case "keyState":
                dispatchKeyState(player, data);
                break;
            // Any type not listed here reaches dispatchCustomEvent, which only logs it. No script
            // sees it.
            default:
                // Custom event types — dispatch as generic
                dispatchCustomEvent(player, eventType, data);
                break;
        }
    }

    // ──────────────── HTML GUI Events ────────────────

    private static void dispatchHtmlGuiEvent(class_3222 player, class_2487 data) {
        String eventName = data.method_10558("eventName");
        String eventData = data.method_10558("eventData");

        // Validate: only allow alphanumeric + underscore event names
        if (!eventName.matches("[a-zA-Z0-9_]+")) {
            QuaveLio.LOGGER.warn("Rejected invalid event name '{}' from {}",
                eventName, player.method_5477().getString());
            return;
        }

        // Intercept cutscene editor events before forwarding to scripts
        if (handleCutsceneEditorEvent(player, eventName, eventData)) {
            return; // Handled by editor — don't forward to CNPC scripts
        }

        // Dispatch to CNPC HTML GUI handler system
        ScriptIntegration.fireHtmlGuiEvent(player.method_5667(), eventName, eventData);
    }

    private static void dispatchHtmlGuiClosed(class_3222 player, class_2487 data) {
        String source = data.method_10558("source");
        QuaveLio.LOGGER.debug("HTML GUI closed: {} by {}", source,
            player.method_5477().getString());

        // Clean up cutscene editor session if active
        ScriptIntegration.closeCutsceneEditorSession(player.method_5667());

        // Fire a special "close" event for script handlers
        ScriptIntegration.fireHtmlGuiEvent(player.method_5667(), "__guiClosed", "{}");

        // Clean up session
        ScriptIntegration.closeSession(player.method_5667());
    }

    // ──────────────── Overlay Events ────────────────

    private static void dispatchOverlayEvent(class_3222 player, class_2487 data) {
        String eventName = data.method_10558("eventName");
        String eventData = data.method_10558("eventData");
        String overlayName = data.method_10558("overlayName");

        // Validate
        if (!eventName.matches("[a-zA-Z0-9_]+")) {
            QuaveLio.LOGGER.warn("Rejected invalid overlay event name '{}' from {}",
                eventName, player.method_5477().getString());
            return;
        }

        // Merge overlay name into event data
        try {
            // Only data starting with "{" is parsed and kept. Any other payload is replaced by an
            // object holding just __overlayName. Example: "hello" becomes {"__overlayName":"hud"}.
            JsonObject json = eventData.startsWith("{") ?
                JsonParser.parseString(eventData).getAsJsonObject() :
                new JsonObject();
            // This overwrites any "__overlayName" key the client put in eventData.
            json.addProperty("__overlayName", overlayName);

            ScriptIntegration.fireHtmlGuiEvent(player.method_5667(), eventName, json.toString());
        } catch (Exception e) {
            // If parsing fails, send raw
            ScriptIntegration.fireHtmlGuiEvent(player.method_5667(), eventName, eventData);
        }
    }

    // ──────────────── Key State ────────────────

    private static void dispatchKeyState(class_3222 player, class_2487 data) {
        int keyCode = data.method_10550("key");
        boolean pressed = data.method_10577("pressed");
        String screen = data.method_10558("screen");
        boolean isChat = data.method_10577("isChat");

        // Update the ClientBridgeAPI's key state cache
        ClientBridgeAPI bridge = ScriptIntegration.getBridge(player);
        // With no bridge for this player, the key update is dropped.
        if (bridge != null) {
            bridge.updateKeyState(keyCode, pressed, screen, isChat);
        }
    }

    // ──────────────── Custom Events ────────────────

    private static void dispatchCustomEvent(class_3222 player, String eventType, class_2487 data) {
        // Custom event types are only logged
        QuaveLio.LOGGER.debug("Custom client event '{}' from {}",
            eventType, player.method_5477().getString());
    }

    // ──────────────── Cutscene Editor ────────────────

    /**
     * Handle cutscene editor events from the browser.
     * Returns true if the event was a cutscene editor event and was handled.
     */
    private static boolean handleCutsceneEditorEvent(class_3222 player, String eventName, String eventData) {
        CutsceneData data = ScriptIntegration.getCutsceneEditorSession(player.method_5667());
        // No active editor session, so nothing is intercepted.
        if (data == null) {
            return false;
        }

        ClientBridgeAPI bridge = ScriptIntegration.getBridge(player);

        switch (eventName) {
            case "cs_addKeyframe": {
                // Add current world position as a new keyframe
                CutsceneData.Keyframe kf = new CutsceneData.Keyframe();
                kf.x = player.method_23317();
                kf.y = player.method_23318() + player.method_5751();
                kf.z = player.method_23321();
                kf.pitch = player.method_36455();
                kf.yaw = player.method_36454();
                // The first keyframe has nothing to travel from, so it gets 0 ticks. Every later
                // one defaults to 60.
                kf.travelTicks = data.getKeyframes().isEmpty() ? 0 : 60;
                kf.holdTicks = 0;
                kf.transition = "travel";
                kf.fadeTicks = 20;
                kf.easing = "smoothstep";
                data.getKeyframes().add(kf);

                // Notify browser
                if (bridge != null) {
                    JsonObject response = new JsonObject();
                    // The index is 0-based and points at the keyframe just appended. The log below
                    // prints the size, which is the 1-based number. Example: the third keyframe is
                    // index 2, logged as #3.
                    response.addProperty("index", data.getKeyframes().size() - 1);
                    response.add("keyframe", kf.toJson());
                    bridge.sendToBrowser("keyframeAdded", response.toString());
                }
                // This runs whether or not a browser bridge exists.
                QuaveLio.LOGGER.debug("[Cutscene Editor] Added keyframe #{} at {},{},{}",
                    data.getKeyframes().size(), kf.x, kf.y, kf.z);
                return true;
            }

            case "cs_setCurrentPos": {
                // Update an existing keyframe's position to current player pos
                try {
                    JsonObject req = JsonParser.parseString(eventData).getAsJsonObject();
                    int index = req.get("index").getAsInt();
                    // An out-of-range index is ignored, and the browser gets no reply.
                    if (index >= 0 && index < data.getKeyframes().size()) {
                        CutsceneData.Keyframe kf = data.getKeyframes().get(index);
                        kf.x = player.method_23317();
                        kf.y = player.method_23318() + player.method_5751();
                        kf.z = player.method_23321();
                        kf.pitch = player.method_36455();
                        kf.yaw = player.method_36454();

                        if (bridge != null) {
                            JsonObject response = new JsonObject();
                            response.addProperty("index", index);
                            response.add("keyframe", kf.toJson());
                            bridge.sendToBrowser("keyframeUpdated", response.toString());
                        }
                    }
                } catch (Exception e) {
                    QuaveLio.LOGGER.error("[Cutscene Editor] cs_setCurrentPos error: {}", e.getMessage());
                }
                // Editor events return true even after a parse error or a bad index, so they never
                // reach the scripts.
                return true;
            }

            case "cs_deleteKeyframe": {
                try {
                    JsonObject req = JsonParser.parseString(eventData).getAsJsonObject();
                    int index = req.get("index").getAsInt();
                    if (index >= 0 && index < data.getKeyframes().size()) {
                        // The index is a primitive int, so List.remove(int) removes by position.
                        data.getKeyframes().remove(index);
                    }
                } catch (Exception e) {
                    QuaveLio.LOGGER.error("[Cutscene Editor] cs_deleteKeyframe error: {}", e.getMessage());
                }
                return true;
            }

            case "cs_moveKeyframe": {
                try {
                    JsonObject req = JsonParser.parseString(eventData).getAsJsonObject();
                    int from = req.get("from").getAsInt();
                    int to = req.get("to").getAsInt();
                    // Both indices are checked against the size before removal. The insert then
                    // goes into a list one shorter, but "to" can be at most that new size, so
                    // add(to, kf) stays in range.
                    if (from >= 0 && from < data.getKeyframes().size() &&
                        to >= 0 && to < data.getKeyframes().size()) {
                        // Example: [A,B,C] with from=0, to=2 removes A to give [B,C], then inserts
                        // at 2 to give [B,C,A].
                        CutsceneData.Keyframe kf = data.getKeyframes().remove(from);
                        data.getKeyframes().add(to, kf);
                    }
                } catch (Exception e) {
                    QuaveLio.LOGGER.error("[Cutscene Editor] cs_moveKeyframe error: {}", e.getMessage());
                }
                return true;
            }

            case "cs_updateKeyframe": {
                try {
                    JsonObject req = JsonParser.parseString(eventData).getAsJsonObject();
                    int index = req.get("index").getAsInt();
                    if (index >= 0 && index < data.getKeyframes().size()) {
                        CutsceneData.Keyframe kf = data.getKeyframes().get(index);
                        // Only the fields present in the request are overwritten. A value of the
                        // wrong type throws part way through. Fields already assigned stay
                        // changed, and the ones after it are left alone.
                        if (req.has("x")) kf.x = req.get("x").getAsDouble();
                        if (req.has("y")) kf.y = req.get("y").getAsDouble();
                        if (req.has("z")) kf.z = req.get("z").getAsDouble();
                        if (req.has("pitch")) kf.pitch = req.get("pitch").getAsFloat();
                        if (req.has("yaw")) kf.yaw = req.get("yaw").getAsFloat();
                        if (req.has("travelTicks")) kf.travelTicks = req.get("travelTicks").getAsInt();
                        if (req.has("holdTicks")) kf.holdTicks = req.get("holdTicks").getAsInt();
                        if (req.has("transition")) kf.transition = req.get("transition").getAsString();
                        if (req.has("fadeTicks")) kf.fadeTicks = req.get("fadeTicks").getAsInt();
                        if (req.has("easing")) kf.easing = req.get("easing").getAsString();
                    }
                } catch (Exception e) {
                    QuaveLio.LOGGER.error("[Cutscene Editor] cs_updateKeyframe error: {}", e.getMessage());
                }
                return true;
            }

            case "cs_save": {
                // Save current cutscene to disk
                CutsceneRegistry.save(data);
                if (bridge != null) {
                    bridge.sendToBrowser("saved", "{}");
                }
                player.method_43496(class_2561.method_43470(
                    "§aCutscene '" + data.getName() + "' saved! (" + data.getKeyframes().size() + " keyframes)"));
                QuaveLio.LOGGER.info("[Cutscene Editor] Saved '{}' with {} keyframes",
                    data.getName(), data.getKeyframes().size());
                return true;
            }

            case "cs_preview": {
                // Play the cutscene as a preview
                if (data.getKeyframes().isEmpty()) {
                    player.method_43496(class_2561.method_43470("§cNo keyframes to preview!"));
                    return true;
                }

                // Start from the global defaults, then let the cutscene's own settings override
                // them.
                CutsceneOptions opts = CutsceneOptions.defaults();
                opts.applyDataDefaults(data);
                CutsceneManager.play(player, data, opts);
                return true;
            }

            case "cs_saveAll": {
                // Save all keyframes and settings from the browser
                try {
                    JsonObject req = JsonParser.parseString(eventData).getAsJsonObject();
                    // The keyframe list is replaced only when "keyframes" is present and is an
                    // array. keepPosition and bars are optional and keep their values when absent.
                    if (req.has("keyframes") && req.get("keyframes").isJsonArray()) {
                        // If a later element fails in fromJson, the catch below is reached with
                        // the list already changed in memory. In that case neither the registry
                        // save nor the browser reply happens.
                        data.getKeyframes().clear();
                        for (JsonElement el : req.getAsJsonArray("keyframes")) {
                            data.getKeyframes().add(CutsceneData.Keyframe.fromJson(el.getAsJsonObject()));
                        }
                    }
                    if (req.has("keepPosition")) {
                        data.keepPosition = req.get("keepPosition").getAsBoolean();
                    }
                    if (req.has("bars")) {
                        data.bars = req.get("bars").getAsBoolean();
                    }

                    CutsceneRegistry.save(data);
                    if (bridge != null) {
                        bridge.sendToBrowser("saved", "{}");
                    }
                    player.method_43496(class_2561.method_43470(
                        "§aCutscene '" + data.getName() + "' saved!"));
                } catch (Exception e) {
                    QuaveLio.LOGGER.error("[Cutscene Editor] cs_saveAll error: {}", e.getMessage());
                }
                return true;
            }
        }

        // An event name the editor does not recognise is left for the scripts.
        return false;
    }

    // ──────────────── Cutscene Events ────────────────

    /**
     * Dispatch a cutscene lifecycle event to CNPC scripts.
     * 
     * Creates a PlayerEvent.CustomEvent with id 0 and parameters
     * [cutsceneName, phase], and runs the player's "cutscene" script handler.
     *
     * @param player         the player
     * @param cutsceneName   name of the cutscene
     * @param phase          the cutscene phase
     */
    public static void dispatchCutsceneEvent(class_3222 player, String cutsceneName, int phase) {
        QuaveLio.LOGGER.debug("[Cutscene] Dispatching event: '{}' phase={} for {}",
            cutsceneName, phase, player.method_5477().getString());

        try {
            // Check if CNPC script classes are available
            Class.forName("noppes.npcs.entity.data.DataScript");

            // Get the player's IPlayer wrapper
            Object playerWrapper = getPlayerWrapper(player);
            // Without an IPlayer wrapper there is no script to run, so nothing is fired and
            // nothing is logged here.
            if (playerWrapper == null) return;

            // Create PlayerEvent.CustomEvent
            // constructor: CustomEvent(IPlayer player, int id, Object... parameters)
            Class<?> eventClass = Class.forName("noppes.npcs.api.event.PlayerEvent$CustomEvent");
            Constructor<?> ctor = eventClass.getConstructor(
                Class.forName("noppes.npcs.api.entity.IPlayer"),
                int.class,
                Object[].class
            );
            // Store the actual cutscene identifier in parameters
            Object[] args = new Object[]{ cutsceneName, phase };
            // The cast passes args as the single value of the constructor's Object[] parameter.
            // The event's parameters are therefore [cutsceneName, phase], with event id 0.
            Object event = ctor.newInstance(playerWrapper, 0, (Object) args);

            // Fire on player's scripts
            firePlayerScriptEvent(playerWrapper, "cutscene", event);

        } catch (ClassNotFoundException e) {
            // CNPC not available — cutscene events disabled
            QuaveLio.LOGGER.debug("[Cutscene] CNPC script classes not available — cutscene events disabled");
        } catch (Exception e) {
            QuaveLio.LOGGER.error("[Cutscene] Failed to dispatch cutscene event: {}", e.getMessage());
        }
    }

    /**
     * Get the IPlayer wrapper for a server player.
     */
    private static Object getPlayerWrapper(class_3222 player) {
        try {
            // noppes.npcs.api.NpcAPI.Instance().getIEntity(player)
            Class<?> npcAPI = Class.forName("noppes.npcs.api.NpcAPI");
            // Instance is static, so it is invoked with a null receiver.
            Method getInstance = npcAPI.getMethod("Instance");
            Object api = getInstance.invoke(null);
            // getIEntity is looked up by its class_1297 parameter type. Passing the class_3222
            // player works when it is assignable to that type.
            Method getIEntity = npcAPI.getMethod(
                "getIEntity", class_1297.class);
            // Any reflection failure above yields null, and the caller treats null as "skip".
            return getIEntity.invoke(api, player);
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("[Cutscene] Could not get IPlayer wrapper: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Fire a script event on the player's script handler.
     */
    private static void firePlayerScriptEvent(Object playerWrapper, String handlerName, Object event) {
        try {
            // Try player.getMCEntity() to get the Minecraft server player
            Class<?> playerClass = playerWrapper.getClass();
            Method getMCEntity = playerClass.getMethod("getMCEntity");
            Object mcEntity = getMCEntity.invoke(playerWrapper);

            // Look up the player's script handler through PlayerDataController
            Class<?> playerDataControllerClass = Class.forName("noppes.npcs.controllers.data.PlayerDataController");
            Method getInstanceMethod = playerDataControllerClass.getMethod("getInstance");
            Object controller = getInstanceMethod.invoke(null);

            // The lookup uses class_3222 as the parameter type, so mcEntity must be an instance of
            // it at runtime. Otherwise invoke throws and the catch below applies.
            Method getPlayerData = controller.getClass().getMethod("getPlayerData",
                class_3222.class);
            Object playerData = getPlayerData.invoke(controller, mcEntity);

            Method getScriptHandler = playerData.getClass().getMethod("getScriptHandler");
            Object scriptHandler = getScriptHandler.invoke(playerData);
            // A player with no script handler gets nothing fired, and nothing is logged.
            if (scriptHandler != null) {
                // Fire the event on the script handler
                Method runMethod = findRunMethod(scriptHandler.getClass());
                if (runMethod != null) {
                    // This is needed when findRunMethod returns the non-public fallback. Without
                    // it, invoke throws IllegalAccessException.
                    runMethod.setAccessible(true);
                    runMethod.invoke(scriptHandler, handlerName, event);
                    QuaveLio.LOGGER.debug("[Cutscene] Fired '{}' handler on player scripts", handlerName);
                }
            }
        } catch (Exception e) {
            // Every failure is logged only at debug level, so a missing handler is silent at
            // default log levels.
            QuaveLio.LOGGER.debug("[Cutscene] Could not fire script event '{}': {}", handlerName, e.getMessage());
        }
    }

    private static Method findRunMethod(Class<?> clazz) {
        // getMethods covers public methods, including inherited ones. The first "run" taking
        // exactly two parameters wins.
        for (Method m : clazz.getMethods()) {
            if ("run".equals(m.getName()) && m.getParameterCount() == 2) {
                return m;
            }
        }
        // Also check declared methods (non-public)
        for (Method m : clazz.getDeclaredMethods()) {
            if ("run".equals(m.getName())) return m;
        }
        return null;
    }
}
