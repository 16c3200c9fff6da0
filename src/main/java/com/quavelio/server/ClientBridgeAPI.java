/*
 * Gives server-side scripts a per-player channel to that player's client. Query methods register a
 * callback under a fresh random id with PendingQueryManager and send a PacketClientQuery; every
 * other command is packed into a class_2487 and sent as a PacketClientScriptAction. The HTML GUI
 * and overlay openers read a page from the world scripts folder or the mod's bundled assets,
 * splice in a script defining window.cnpc with the caller's init data, and send the page bytes to
 * the client. Overlay names and the last update payloads are tracked locally, and key, screen and
 * chat state arrive through updateKeyState to back the input getters.
 */
package com.quavelio.server;

import com.quavelio.QuaveLio;
import com.quavelio.api.IClientBridge;
import com.quavelio.network.NetworkHandler;
import com.quavelio.network.PacketClientQuery;
import com.quavelio.network.PacketClientScriptAction;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_3222;
import net.minecraft.class_5218;

/**
 * Server-side implementation of IClientBridge.
 * Query methods send packets to the player's client and receive the answer
 * through a callback; PendingQueryManager routes responses back to the
 * callback registered for each query id.
 * The other methods send one-way actions to the client.
 */
public class ClientBridgeAPI implements IClientBridge {

    /**
     * The player whose client receives every packet from this bridge; its world directory is also
     * where readHtmlFile and syncScriptsPath find the scripts root.
     */
    private final class_3222 player;

    public ClientBridgeAPI(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }

    @Override
    public void queryVideoSettings(Consumer<class_2487> callback) {
        // Each query sends an empty parameter compound, so only the query type distinguishes them;
        // the callback runs later, when PendingQueryManager matches the response to this query's
        // id.
        sendQuery(PacketClientQuery.QueryType.VIDEO_SETTINGS, new class_2487(), callback);
    }

    @Override
    public void queryKeybinds(Consumer<class_2487> callback) {
        sendQuery(PacketClientQuery.QueryType.KEYBINDS, new class_2487(), callback);
    }

    @Override
    public void querySoundSettings(Consumer<class_2487> callback) {
        sendQuery(PacketClientQuery.QueryType.SOUND_SETTINGS, new class_2487(), callback);
    }

    @Override
    public void queryPlayerState(Consumer<class_2487> callback) {
        sendQuery(PacketClientQuery.QueryType.PLAYER_STATE, new class_2487(), callback);
    }

    @Override
    public void queryResourcePacks(Consumer<class_2487> callback) {
        sendQuery(PacketClientQuery.QueryType.RESOURCE_PACKS, new class_2487(), callback);
    }

    @Override
    public void openHtmlGui(String relPath, int width, int height, class_2487 initData) {
        // Read HTML, inject cnpc bridge, send to client
        String htmlContent = readHtmlFile(relPath);
        // readHtmlFile returns null for a null or empty path, a rejected path, or a file found in
        // neither location; nothing is sent in any of these cases.
        if (htmlContent == null) {
            QuaveLio.LOGGER.error("HTML file not found or blocked: '{}'", relPath);
            return;
        }
        // The same initData is converted twice, once for window.cnpc.initData inside the page and
        // once for the jsonInitData entry of the packet, so both carry identical JSON.
        htmlContent = injectBridge(htmlContent, initData);

        // Convert initData to JSON string for the bridge
        String jsonInit = nbtToJson(initData);

        class_2487 data = new class_2487();
        // The page is stored as UTF-8 bytes, while sourceUrl keeps the relative path exactly as
        // the caller gave it.
        data.method_10570("htmlContent", htmlContent.getBytes(StandardCharsets.UTF_8));
        data.method_10582("sourceUrl", relPath);
        data.method_10569("width", width);
        data.method_10569("height", height);
        data.method_10582("jsonInitData", jsonInit);
        sendAction(PacketClientScriptAction.ActionType.OPEN_HTML_GUI, data);
    }

    @Override
    public void openHtmlGui(String relPath) {
        // The cast selects the class_2487 overload; the null tag becomes the empty object {} in
        // nbtToJson, and width and height of 0 are passed on unchanged.
        openHtmlGui(relPath, 0, 0, (class_2487) null);
    }

    @Override
    public void openHtmlGui(String relPath, int width, int height, String jsonInitData) {
        String htmlContent = readHtmlFile(relPath);
        if (htmlContent == null) {
            QuaveLio.LOGGER.error("HTML file not found or blocked: '{}'", relPath);
            return;
        }
        // The JSON text is inserted into the script verbatim, without parsing or escaping, so it
        // must be a valid JavaScript expression or the bridge script fails to run in the page.
        htmlContent = injectBridgeRawJson(htmlContent, jsonInitData);
        class_2487 data = new class_2487();
        data.method_10570("htmlContent", htmlContent.getBytes(StandardCharsets.UTF_8));
        data.method_10582("sourceUrl", relPath);
        data.method_10569("width", width);
        data.method_10569("height", height);
        // A null argument becomes "{}" here, matching the default injectBridgeRawJson uses for the
        // page.
        data.method_10582("jsonInitData", jsonInitData != null ? jsonInitData : "{}");
        sendAction(PacketClientScriptAction.ActionType.OPEN_HTML_GUI, data);
    }

    /**
     * Reads an HTML file:
     * 1. Relative to the world's scripts root (customnpcs/scripts/ecmascript)
     * 2. If that cannot be read, from the mod's built-in assets (/assets/quavelio/)
     */
    private String readHtmlFile(String relPath) {
        // Null or empty paths yield null, which callers report as not found or blocked.
        if (relPath == null || relPath.isEmpty()) {
            return null;
        }
        // Security: no .. traversal or backslashes in relative paths
        if (relPath.contains("..") || relPath.contains("\\")) {
            // This is a substring test, so any occurrence of two dots rejects the path, not only a
            // parent-directory segment.
            return null;
        }
        // The scripts root is rebuilt on every call from the player's world directory;
        // syncScriptsPath computes it the same way, so the two must change together.
        Path worldDir = player.field_13995.method_27050(class_5218.field_24188);
        Path scriptsRoot = worldDir.resolve("customnpcs").resolve("scripts")
            .resolve("ecmascript").normalize();
        // 1. Search world scripts root
        Path resolved = scriptsRoot.resolve(relPath).normalize();
        // Path.resolve returns an absolute argument unchanged, so a relPath such as /etc/x ends up
        // outside scriptsRoot and returns null here without trying the bundled assets.
        if (!resolved.startsWith(scriptsRoot)) return null;
        try {
            // Any IOException, a missing file included, is dropped and the lookup falls through to
            // the bundled assets.
            return Files.readString(resolved, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Fall back to built-in assets
        }
        // 2. Search mod's built-in assets
        try {
            // The classpath lookup appends relPath as given, e.g. gui/menu.html becomes
            // /assets/quavelio/gui/menu.html; a null stream means no such resource exists.
            InputStream stream = this.getClass().getResourceAsStream(
                "/assets/quavelio/" + relPath);
            if (stream != null) {
                String content = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                stream.close();
                return content;
            }
        } catch (Exception e) {
            // A failed read of an existing resource is logged only at debug level and then reaches
            // the warning below.
            QuaveLio.LOGGER.debug("Could not read built-in HTML: {}", relPath);
        }
        // The warning names the world path even though both locations were tried.
        QuaveLio.LOGGER.warn("Could not read HTML file: {}", resolved);
        return null;
    }

    /**
     * Injects the window.cnpc bridge script into the HTML.
     * Includes overlay tracking (data-mc-slot/entity elements), clip region
     * (data-mc-clip), and a requestAnimationFrame loop that sends overlay
     * position data and events via console.log.
     */
    private String injectBridge(String html, class_2487 initData) {
        // Converting with nbtToJson first lets both open overloads share one injection path.
        return injectBridgeRawJson(html, nbtToJson(initData));
    }

    /**
     * Builds a script that defines window.cnpc and a per-frame loop reporting to the host through
     * console.log lines prefixed with CNPC:. Page code queues events with sendEvent, or setResult
     * under the name __result, and requests closing with close. Handlers registered with onEvent
     * run only when _dispatchEvent is called, which nothing inside this script does itself.
     */
    public static String injectBridgeRawJson(String html, String jsonInitData) {
        // Null or empty data becomes {}, so window.cnpc.initData is always an object literal when
        // nothing is supplied.
        if (jsonInitData == null || jsonInitData.isEmpty()) jsonInitData = "{}";
        // Each frame gathers the boxes of visible data-mc-slot and data-mc-entity elements (t is i
        // for slot, e for entity, s the parsed number, sc the data-mc-scale with 1 as fallback),
        // the box of the first data-mc-clip element, queued events and the close flag. A message
        // is logged when it carries events or close, or when its JSON differs from the last one
        // logged, so a static layout is reported once; scheduling stops after close.
        String bridgeScript = "<script>\n"
            + "window.cnpc = {};\n"
            + "window.cnpc.initData = " + jsonInitData + ";\n"
            + "window.cnpc.assetUrl = 'cnpc://';\n"
            + "window.cnpc._eventHandlers = {};\n"
            + "window.cnpc._pendingEvents = [];\n"
            + "window.cnpc._closeRequested = false;\n"
            + "window.cnpc._lastMsg = '';\n"
            + "window.cnpc.onEvent = function(name, cb) {\n"
            + "  window.cnpc._eventHandlers[name] = window.cnpc._eventHandlers[name] || [];\n"
            + "  window.cnpc._eventHandlers[name].push(cb);\n"
            + "};\n"
            + "window.cnpc._dispatchEvent = function(name, data) {\n"
            + "  var handlers = window.cnpc._eventHandlers[name];\n"
            + "  if(handlers) { for(var i=0;i<handlers.length;i++) { handlers[i](data); } }\n"
            + "};\n"
            + "window.cnpc.sendEvent = function(name, data) {\n"
            + "  window.cnpc._pendingEvents.push({n:name,d:data||{}});\n"
            + "};\n"
            + "window.cnpc.close = function() {\n"
            + "  window.cnpc._closeRequested = true;\n"
            + "};\n"
            + "window.cnpc.setResult = function(data) {\n"
            + "  window.cnpc._pendingEvents.push({n:'__result',d:data||{}});\n"
            + "};\n"
            + "(function(){\n"
            + "  function update(){\n"
            + "    var msg = {};\n"
            + "    var any = false;\n"
            + "    var els = document.querySelectorAll('[data-mc-slot],[data-mc-entity]');\n"
            + "    if(els.length > 0){\n"
            + "      var ov = [];\n"
            + "      for(var i=0;i<els.length;i++){\n"
            + "        var el = els[i];\n"
            + "        var r = el.getBoundingClientRect();\n"
            + "        if(r.width > 0 && r.height > 0){\n"
            + "          ov.push({\n"
            + "            t: el.hasAttribute('data-mc-slot') ? 'i' : 'e',\n"
            + "            s: parseInt(el.dataset.mcSlot || el.dataset.mcEntity || '0'),\n"
            + "            x: Math.round(r.left), y: Math.round(r.top),\n"
            + "            w: Math.round(r.width), h: Math.round(r.height),\n"
            + "            sc: parseFloat(el.dataset.mcScale || '1') || 1\n"
            + "          });\n"
            + "        }\n"
            + "      }\n"
            + "      msg.ov = ov;\n"
            + "      any = true;\n"
            + "    }\n"
            + "    var clipEl = document.querySelector('[data-mc-clip]');\n"
            + "    if(clipEl){\n"
            + "      var cr = clipEl.getBoundingClientRect();\n"
            + "      msg.clip = {x:Math.round(cr.left),y:Math.round(cr.top),w:Math.round(cr.width),h:Math.round(cr.height)};\n"
            + "      any = true;\n"
            + "    }\n"
            + "    if(window.cnpc._pendingEvents.length > 0){\n"
            + "      msg.ev = window.cnpc._pendingEvents;\n"
            + "      window.cnpc._pendingEvents = [];\n"
            + "      any = true;\n"
            + "    }\n"
            + "    if(window.cnpc._closeRequested){\n"
            + "      msg.cl = true;\n"
            + "      any = true;\n"
            + "    }\n"
            + "    if(any){\n"
            + "      var json = JSON.stringify(msg);\n"
            + "      if(msg.ev || msg.cl || json !== window.cnpc._lastMsg){\n"
            + "        window.cnpc._lastMsg = json;\n"
            + "        console.log('CNPC:' + json);\n"
            + "      }\n"
            + "    }\n"
            + "    if(!window.cnpc._closeRequested) requestAnimationFrame(update);\n"
            + "  }\n"
            + "  requestAnimationFrame(update);\n"
            + "})();\n"
            + "</script>\n";
        // The viewport meta tag is added only in the head branch below, never when the script is
        // prepended.
        String viewportMeta = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n";
        // Matching is case-insensitive through toLowerCase but needs the exact text <head>, so a
        // head tag with attributes is not found and the script is prepended to the whole document
        // instead.
        int headIdx = html.toLowerCase().indexOf("<head>");
        if (headIdx >= 0) {
            // For "<html><head><title>" headIdx is 6 and insertAt 12, so the result is
            // "<html><head>", a newline, the meta tag, the script, then "<title>".
            int insertAt = headIdx + "<head>".length();
            return html.substring(0, insertAt) + "\n" + viewportMeta + bridgeScript + html.substring(insertAt);
        }
        // Without a plain head tag the script goes before everything, including any doctype.
        return bridgeScript + html;
    }

    /**
     * Minimal JSON serializer for an NBT compound.
     */
    private static String nbtToJson(class_2487 tag) {
        // A null or empty compound gives "{}".
        if (tag == null || tag.method_33133()) return "{}";
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        // Keys are written in the key set's iteration order, with a comma before every entry but
        // the first.
        for (String key : tag.method_10541()) {
            if (!first) sb.append(",");
            first = false;
            sb.append("\"").append(escapeJs(key)).append("\":");
            class_2520 val = tag.method_10580(key);
            if (val != null) {
                // Number detection works only on this string form of the value, not on its type.
                String s = val.method_10714();
                // Try to output as JSON primitive for numeric types
                try {
                    // A trailing b, s, L, f or d counts as a numeric suffix: the rest is parsed as
                    // a double and appended in Java's format, so 5b becomes 5.0 and 3L becomes
                    // 3.0; if the rest does not parse, the catch quotes the whole string.
                    if (s.endsWith("b") || s.endsWith("s") || s.endsWith("L") || s.endsWith("f") || s.endsWith("d")) {
                        sb.append(Double.parseDouble(s.substring(0, s.length() - 1)));
                    } else {
                        // Without a suffix the text is kept as-is only when it parses as a double,
                        // so 42 stays 42, while other text reaches the catch and is quoted.
                        Double.parseDouble(s);
                        sb.append(s);
                    }
                } catch (NumberFormatException e) {
                    // Non-numeric text is escaped with escapeJs and wrapped in double quotes.
                    sb.append("\"").append(escapeJs(s)).append("\"");
                }
            } else {
                // A key that yields no value is written as JSON null.
                sb.append("null");
            }
        }
        sb.append("}");
        return sb.toString();
    }

    private static String escapeJs(String s) {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again; single quotes are escaped as well as double quotes and line breaks.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void closeHtmlGui() {
        // Closing carries no parameters, so an empty compound is sent.
        sendAction(PacketClientScriptAction.ActionType.CLOSE_HTML_GUI, new class_2487());
    }

    @Override
    public void setGuiEscapable(boolean escapable) {
        class_2487 data = new class_2487();
        data.method_10556("escapable", escapable);
        sendAction(PacketClientScriptAction.ActionType.SET_GUI_ESCAPABLE, data);
    }

    @Override
    public void sendToBrowser(String eventName, class_2487 data) {
        class_2487 packet = new class_2487();
        packet.method_10582("event", eventName);
        // The data entry is left out entirely when null, rather than sent as an empty compound.
        if (data != null) packet.method_10566("data", data);
        sendAction(PacketClientScriptAction.ActionType.SEND_TO_BROWSER, packet);
    }

    @Override
    public void sendToBrowser(String eventName, String jsonData) {
        class_2487 packet = new class_2487();
        packet.method_10582("event", eventName);
        // A null payload becomes "{}", so jsonData is always present in the packet.
        packet.method_10582("jsonData", jsonData != null ? jsonData : "{}");
        sendAction(PacketClientScriptAction.ActionType.SEND_TO_BROWSER, packet);
    }

    @Override
    public void sendToClient(String channel, class_2487 data) {
        class_2487 packet = new class_2487();
        packet.method_10582("channel", channel);
        if (data != null) packet.method_10566("data", data);
        sendAction(PacketClientScriptAction.ActionType.SEND_TO_CLIENT, packet);
    }

    // ================================================================
    //  Overlay layers
    // ================================================================

    private final Map<String, String> overlayLastData = new HashMap<>();
    /**
     * knownOverlays holds names opened here and not closed since, regardless of what the client
     * did; overlayLastData holds the last JSON sent to each overlay by updateOverlay so unchanged
     * updates can be skipped.
     */
    private final Set<String> knownOverlays = new HashSet<>();

    @Override
    public void openOverlay(String name, String relPath, float x, float y, int width, int height, String jsonInitData) {
        // Defaults persistent to false.
        openOverlay(name, relPath, x, y, width, height, jsonInitData, false);
    }

    @Override
    public void openOverlay(String name, String relPath, float x, float y, int width, int height, String jsonInitData, boolean persistent) {
        // Uses the same lookup rules as the GUI openers; on failure nothing is sent and the name
        // is not tracked.
        String htmlContent = readHtmlFile(relPath);
        if (htmlContent == null) {
            QuaveLio.LOGGER.error("Overlay HTML file not found: '{}'", relPath);
            return;
        }
        htmlContent = injectBridgeRawJson(htmlContent, jsonInitData);
        class_2487 data = new class_2487();
        data.method_10582("name", name);
        data.method_10570("htmlContent", htmlContent.getBytes(StandardCharsets.UTF_8));
        data.method_10582("sourceUrl", relPath);
        data.method_10548("x", x);
        data.method_10548("y", y);
        data.method_10569("width", width);
        data.method_10569("height", height);
        data.method_10582("jsonInitData", jsonInitData != null ? jsonInitData : "{}");
        data.method_10556("persistent", persistent);
        sendAction(PacketClientScriptAction.ActionType.OPEN_OVERLAY, data);

        // Track locally so hasOverlay returns true — reset data cache
        knownOverlays.add(name);
        // Clearing the cached payload makes the first updateOverlay after a reopen always send,
        // even if it equals the previous payload.
        overlayLastData.remove(name);
    }

    @Override
    public void updateOverlay(String name, String jsonData) {
        // Deduplicate: skip if data hasn't changed
        String last = overlayLastData.get(name);
        // A null payload never matches, so it is always sent, as "{}", and cached as null; calling
        // with the same non-null JSON twice sends only the first.
        if (jsonData != null && jsonData.equals(last)) return;
        // The cache is updated before sending, keyed by name even for overlays never opened
        // through this bridge.
        overlayLastData.put(name, jsonData);
        class_2487 data = new class_2487();
        data.method_10582("name", name);
        data.method_10582("jsonData", jsonData != null ? jsonData : "{}");
        sendAction(PacketClientScriptAction.ActionType.UPDATE_OVERLAY, data);
    }

    @Override
    public void hideOverlay(String name) {
        class_2487 data = new class_2487();
        data.method_10582("name", name);
        // Hiding and showing leave the tracking untouched, so hasOverlay stays true for a hidden
        // overlay.
        sendAction(PacketClientScriptAction.ActionType.HIDE_OVERLAY, data);
    }

    @Override
    public void showOverlay(String name) {
        class_2487 data = new class_2487();
        data.method_10582("name", name);
        sendAction(PacketClientScriptAction.ActionType.SHOW_OVERLAY, data);
    }

    @Override
    public void closeOverlay(String name) {
        class_2487 data = new class_2487();
        data.method_10582("name", name);
        sendAction(PacketClientScriptAction.ActionType.CLOSE_OVERLAY, data);
        // Tracking is cleared after the packet is sent, so the next updateOverlay for this name
        // always goes out.
        knownOverlays.remove(name);
        overlayLastData.remove(name);
    }

    @Override
    public boolean hasOverlay(String name) {
        // The answer comes from local bookkeeping only; the client is not asked.
        return knownOverlays.contains(name);
    }

    @Override
    public void setOverlayInteractive(String name, boolean interactive) {
        class_2487 data = new class_2487();
        data.method_10582("name", name);
        data.method_10556("interactive", interactive);
        sendAction(PacketClientScriptAction.ActionType.SET_OVERLAY_INTERACTIVE, data);
    }

    @Override
    public void closeAllOverlays() {
        // Both tracking collections are emptied, matching the close of every overlay.
        sendAction(PacketClientScriptAction.ActionType.CLOSE_ALL_OVERLAYS, new class_2487());
        knownOverlays.clear();
        overlayLastData.clear();
    }

    @Override
    public void hideHudElement(String element) {
        class_2487 data = new class_2487();
        // The element name is passed through unchecked.
        data.method_10582("element", element);
        sendAction(PacketClientScriptAction.ActionType.HIDE_HUD_ELEMENT, data);
    }

    @Override
    public void showHudElement(String element) {
        class_2487 data = new class_2487();
        data.method_10582("element", element);
        sendAction(PacketClientScriptAction.ActionType.SHOW_HUD_ELEMENT, data);
    }

    // ================================================================
    //  Script path sync
    // ================================================================

    /**
     * Sends the world's scripts root path to the client.
     */
    public void syncScriptsPath() {
        // Same scripts root as readHtmlFile, so the client receives the folder the server reads
        // pages from.
        Path worldDir = player.field_13995.method_27050(class_5218.field_24188);
        Path scriptsRoot = worldDir.resolve("customnpcs").resolve("scripts")
            .resolve("ecmascript").normalize();
        class_2487 data = new class_2487();
        // The path is sent in absolute form.
        data.method_10582("scriptsPath", scriptsRoot.toAbsolutePath().toString());
        sendAction(PacketClientScriptAction.ActionType.SYNC_SCRIPTS_PATH, data);
        QuaveLio.LOGGER.debug("Synced scripts path to {}: {}", player.method_5477().getString(), scriptsRoot);
    }

    // ================================================================
    //  Input queries
    // ================================================================

    /** Keys currently held by the player, key = key code, value = press time (System.currentTimeMillis) */
    private final Map<Integer, Long> heldKeys = new ConcurrentHashMap<>();
    /**
     * Empty string means no screen open; these fields are volatile, so writes in updateKeyState
     * are visible to getters on any thread.
     */
    private volatile String currentScreen = "";
    private volatile boolean inChat = false;

    /**
     * Records a key press or release along with the client's current screen and chat state.
     */
    public void updateKeyState(int keyCode, boolean pressed, String screen, boolean isChat) {
        if (pressed) {
            // A repeated press overwrites the timestamp, restarting the hold duration.
            heldKeys.put(keyCode, System.currentTimeMillis());
        } else {
            heldKeys.remove(keyCode);
        }
        // Screen and chat state are overwritten on every key event, whether press or release.
        currentScreen = screen;
        inChat = isChat;
    }

    @Override
    public boolean isKeyHeld(int keyCode) {
        return heldKeys.containsKey(keyCode);
    }

    @Override
    public int getKeyHoldDuration(int keyCode) {
        Long pressedAt = heldKeys.get(keyCode);
        // A key not held gives 0; a key held for 1234 ms gives 1234 / 50 = 24 ticks, truncated.
        if (pressedAt == null) return 0;
        // Duration in ticks (50 ms each)
        return (int)((System.currentTimeMillis() - pressedAt) / 50);
    }

    @Override
    public boolean isInGui() {
        // Any non-empty screen name counts as being in a GUI.
        return !currentScreen.isEmpty();
    }

    @Override
    public boolean isTyping() {
        return inChat;
    }

    @Override
    public String getOpenScreen() {
        return currentScreen;
    }

    // ================================================================
    //  Helpers
    // ================================================================

    private void sendQuery(PacketClientQuery.QueryType type, class_2487 params, Consumer<class_2487> callback) {
        // A fresh random id per query keeps concurrent queries of the same type apart, each with
        // its own callback.
        UUID queryId = UUID.randomUUID();
        // The callback is registered before the packet is sent, so a response can never arrive for
        // an id with no callback yet.
        PendingQueryManager.registerQuery(queryId, callback);
        NetworkHandler.sendToPlayer(player, new PacketClientQuery(queryId, type, params));
    }

    private void sendAction(PacketClientScriptAction.ActionType type, class_2487 data) {
        // Every one-way command uses this single packet type, distinguished only by the action
        // type and its compound.
        NetworkHandler.sendToPlayer(player, new PacketClientScriptAction(type, data));
    }
}
