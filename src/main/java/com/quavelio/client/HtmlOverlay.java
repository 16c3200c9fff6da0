/*
 * Runs one HTML page in an MCEF browser and keeps the slot data that the page and its init data
 * describe. initialize encodes htmlContent into a base64 data URL, creates and sizes the browser,
 * and fills the item and entity slot maps from jsonInitData. After that, checkResize,
 * getScreenX/getScreenY, getFadeAlpha and getTextureID supply placement, alpha and texture per
 * frame. sendEvent and updateData push script into the page, and handleBridgeMessage takes
 * messages back, storing slot positions and a clip rect and sending named events to the server.
 * close releases the browser and clears the slot maps and positions, after which initialize can
 * build the overlay again.
 */
package com.quavelio.client;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.quavelio.QuaveLio;
import com.quavelio.network.NetworkHandler;
import com.quavelio.network.PacketClientEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_310;

/**
 * Represents a single HTML overlay rendered as a transparent MCEF browser.
 */
@Environment(EnvType.CLIENT)
public class HtmlOverlay {

    /**
     * Appears in every log line and is sent as overlayName with each event that
     * handleBridgeMessage forwards to the server.
     */
    private final String name;
    /**
     * The only content the browser loads; initialize UTF-8 encodes it into a data URL.
     */
    private final String htmlContent;
    /**
     * Never loaded by this class; it is only logged by initialize and returned by getSourceUrl.
     */
    private final String sourceUrl;

    /**
     * The constructor replaces null with "{}", so both parsers read an empty object and return
     * without adding anything.
     */
    private final String jsonInitData;

    /**
     * Null until initialize succeeds and again after close; the methods that call into it check
     * for null first.
     */
    private MCEFBrowser browser;

    // Layout
    private float x, y;
    /**
     * Measured in the units of method_4486/method_4502's values; zero or negative at construction
     * means "take the full size", which initialize fills in.
     */
    private int width, height;
    /**
     * Set when either dimension was unspecified; checkResize then overwrites both width and height
     * on a window change, so a 200x0 overlay becomes full width as well as full height at the
     * first resize.
     */
    private boolean fullScreen;
    private boolean visible = true;
    private boolean persistent;

    // State
    private boolean initialized = false;
    private boolean interactive = false; // true = input captured by overlay
    /**
     * Steps taken toward FADE_FRAMES; getFadeAlpha resets it to 0 on the first painted frame and
     * adds one per call after that.
     */
    private int fadeFrame = 0;
    /**
     * Latched to true by getFadeAlpha once BrowserPaintTracker reports a paint for this browser;
     * close sets it back to false.
     */
    private boolean hadFirstPaint = false;

    private static final int SKIP_FRAMES = 2;
    /**
     * Fade steps on a squared curve: successive getFadeAlpha calls after the first paint give 15,
     * 63, 143, then 255 from then on.
     */
    private static final int FADE_FRAMES = 4;

    // Data update tracking
    private String lastUpdateData = "";

    // Track window size to auto-resize browser
    private int lastWindowW = 0, lastWindowH = 0;

    // Overlay bridge — items, entities, and position reporting
    private final Map<Integer, class_1799> overlayItems = new HashMap<>();
    /**
     * Slot to the number given as "entityId" in the init data, filled only for entries that have
     * no "nbt" key.
     */
    private final Map<Integer, Integer> overlayEntityIds = new HashMap<>();
    /**
     * Slot to an entity built from an entry's "nbt" string; an entry whose NBT fails to build has
     * no slot here.
     */
    private final Map<Integer, class_1297> overlayEntities = new HashMap<>();
    /**
     * Filled for every parsed entity entry, even one with neither "nbt" nor "entityId", so a slot
     * can have options but no entity.
     */
    private final Map<Integer, BrowserGuiScreen.EntityDisplayOpts> overlayEntityOpts = new HashMap<>();
    // Updated by bridge message: "ov" array with {t, s, x, y, w, h, sc}
    private final List<OverlayEntry> overlayPositions = new CopyOnWriteArrayList<>();
    // Clip rect from bridge
    private float clipX, clipY, clipW, clipH;
    /**
     * True only when the latest clip message gave both a positive width and a positive height.
     */
    private boolean hasClipRect = false;

    /**
     * One slot rectangle reported by the page in an "ov" message; w and h default to 16 and scale
     * to 1 when the page leaves them out.
     */
    static class OverlayEntry {
        String type; // "item" or "entity"
        int slot;
        float x, y, w, h, scale = 1f;
    }

    /**
     * Only stores values; no browser exists and no init data is parsed until initialize runs.
     */
    public HtmlOverlay(String name, String htmlContent, String sourceUrl,
                       float x, float y, int width, int height, String jsonInitData,
                       boolean persistent) {
        this.name = name;
        this.htmlContent = htmlContent;
        this.sourceUrl = sourceUrl;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.jsonInitData = jsonInitData != null ? jsonInitData : "{}";
        this.persistent = persistent;
    }

    /**
     * Does nothing if already initialized or a browser exists; when MCEF is not ready it logs and
     * returns with initialized still false, so a later call can try again.
     */
    public void initialize() {
        if (initialized || browser != null) return;
        if (!MCEF.isInitialized()) {
            QuaveLio.LOGGER.error("Cannot create overlay '{}' — MCEF not initialized", name);
            return;
        }

        class_310 mc = class_310.method_1551();
        // Full screen if width/height not specified
        if (width <= 0) {
            width = mc.method_22683().method_4486();
            fullScreen = true;
        }
        if (height <= 0) {
            height = mc.method_22683().method_4502();
            fullScreen = true;
        }

        // Load HTML directly via data:text/html;base64 URL
        String dataUrl = "data:text/html;base64," + Base64.getEncoder()
                .encodeToString(htmlContent.getBytes(StandardCharsets.UTF_8));

        browser = MCEF.createBrowser(dataUrl, true);
        // Focus starts off here; OverlayInteractionScreen turns it on when a mouse button is
        // pressed over the overlay.
        browser.useBrowserControls(false);
        browser.setFocus(false);
        // Suppress CEF's native cursor changes
        browser.setCursorChangeListener(cursorID -> {});
        CefFrameRateHelper.setFrameRate(browser);

        // Set browser size
        resizeBrowser();

        // Parse overlay items/entities from JSON init data
        parseOverlayItems();
        // Each parser reads jsonInitData itself and catches its own errors, so bad entity data
        // does not cancel the items already parsed.
        parseOverlayEntities();

        initialized = true;
        // getFadeAlpha sets fadeFrame to 0 when the first paint arrives, so the fade starts from
        // that paint.
        fadeFrame = -SKIP_FRAMES;

        QuaveLio.LOGGER.debug("Overlay '{}' created ({}x{} at {},{}, source: {})",
                name, width, height, x, y, sourceUrl);
    }

    /**
     * Scales the layout size by the ratio between method_4489/method_4506 and
     * method_4486/method_4502; for a full-screen overlay the ratio is 1, so the browser is exactly
     * method_4489 by method_4506 pixels.
     */
    private void resizeBrowser() {
        // Before initialize the size may still be zero and the browser null, so setSize then only
        // stores the new values.
        if (browser == null || width <= 0 || height <= 0) return;
        class_310 mc = class_310.method_1551();
        // Scale MCEF resolution relative to viewport: the browser viewport maps
        // to window pixels, so at window scale 2 a 340×340 browser needs 680×680
        // MCEF resolution for sharp CEF rendering.
        double ratioW = (double) width / mc.method_22683().method_4486();
        double ratioH = (double) height / mc.method_22683().method_4502();
        // Truncation can give zero for a very small overlay, so at least one pixel is kept on each
        // axis.
        int bw = Math.max(1, (int) (mc.method_22683().method_4489() * ratioW));
        int bh = Math.max(1, (int) (mc.method_22683().method_4506() * ratioH));
        browser.resize(bw, bh);
        // Recorded so that checkResize compares against the size this resolution was computed
        // from.
        lastWindowW = mc.method_22683().method_4489();
        lastWindowH = mc.method_22683().method_4506();
    }

    /**
     * Check if window size changed and resize browser if needed.
     */
    public void checkResize() {
        // Acts only when method_4489 or method_4506 differs from the recorded pair; overlays that
        // are not full screen keep their width and height and only get a new browser resolution.
        if (browser == null || !initialized) return;
        class_310 mc = class_310.method_1551();
        int ww = mc.method_22683().method_4489();
        int wh = mc.method_22683().method_4506();
        if (ww != lastWindowW || wh != lastWindowH) {
            if (fullScreen) {
                width = mc.method_22683().method_4486();
                height = mc.method_22683().method_4502();
            }
            resizeBrowser();
        }
    }

    /**
     * Get the screen X position for rendering.
     * For partial overlays, handles absolute and fraction coordinates.
     * For full screen overlays, always 0,0.
     */
    public int getScreenX() {
        // x in (0, 1] is a fraction of the screen width at which the overlay is centred: x 0.5,
        // screen width 960 and width 200 give 0.5*960-100 = 380, and x 1 gives 860. Any other
        // nonzero x is an absolute position, so 1.5 gives 1.
        class_310 mc = class_310.method_1551();
        int screenW = mc.method_22683().method_4486();
        // An overlay at least as wide as the screen, or with x exactly 0, is always placed at 0.
        if (width < screenW && x != 0) {
            if (x > 0f && x <= 1f) {
                // Fraction-based: center the overlay at that position
                return (int)(x * screenW - width / 2f);
            } else {
                // Absolute position
                return (int)x;
            }
        }
        return 0;
    }

    /**
     * Same rule on the vertical axis: y 0.25, screen height 540 and height 100 give 135-50 = 85.
     */
    public int getScreenY() {
        class_310 mc = class_310.method_1551();
        int screenH = mc.method_22683().method_4502();
        if (height < screenH && y != 0) {
            if (y > 0f && y <= 1f) {
                return (int)(y * screenH - height / 2f);
            } else {
                return (int)y;
            }
        }
        return 0;
    }

    /**
     * Broadcast an event to this overlay's HTML via window.cnpc._dispatchEvent.
     */
    public void sendEvent(String eventName, String jsonData) {
        // eventName is escaped into a single-quoted string, but jsonData goes in verbatim, so it
        // must already be a valid JavaScript expression such as a JSON object; the script does
        // nothing if the page has not defined the dispatcher.
        if (browser == null) return;
        // Pass jsonData as an inline JS literal (already a valid JSON object)
        String js = "if(window.cnpc && window.cnpc._dispatchEvent){window.cnpc._dispatchEvent('"
                + escapeJs(eventName) + "'," + jsonData + ");}";
        browser.executeJavaScript(js, "", 0);
    }

    /**
     * Push incremental data update to this overlay's HTML.
     * Only fires if data has changed since last call.
     *
     * @return true if data was sent (changed), false if identical
     */
    public boolean updateData(String jsonData) {
        // jsonData must not be null, since equals is called on it; lastUpdateData starts empty, so
        // the first non-empty payload is always sent.
        if (jsonData.equals(lastUpdateData)) return false;
        // Recorded even when there is no browser and sendEvent does nothing, so repeating that
        // same payload later returns false.
        lastUpdateData = jsonData;
        sendEvent("overlayUpdate", jsonData);
        return true;
    }

    /**
     * Forward a keyboard action to the overlay HTML as a "keyAction" event.
     */
    public void sendKeyAction(String action, int keyCode, String keyName) {
        // Builds the object by hand: action "press", keyCode 65 and keyName "A" give
        // {"action":"press","keyCode":65,"key":"A"}; escapeJs keeps quotes in the names from
        // ending their strings.
        String json = "{\"action\":\"" + escapeJs(action) + "\",\"keyCode\":" + keyCode +
                ",\"key\":\"" + escapeJs(keyName) + "\"}";
        sendEvent("keyAction", json);
    }

    /**
     * Cleanup and close the browser.
     */
    public void close() {
        // The browser is untracked before it is closed and the field is set to null, which makes
        // the null-guarded methods do nothing and lets initialize create a new browser.
        if (browser != null) {
            BrowserPaintTracker.untrack(browser);
            browser.setCursorChangeListener(cursorID -> {});
            browser.close();
            browser = null;
        }
        // Emptying the slot maps means a later initialize rebuilds them from jsonInitData alone.
        overlayPositions.clear();
        overlayItems.clear();
        overlayEntityIds.clear();
        overlayEntities.clear();
        overlayEntityOpts.clear();
        initialized = false;
        hadFirstPaint = false;
        QuaveLio.LOGGER.debug("Overlay '{}' closed", name);
    }

    /**
     * Parse overlay items from JSON init data.
     * Format: {"overlayItems": [{"slot": 0, "id": "minecraft:diamond_sword", "count": 1, "nbt": ""}]}
     */
    private void parseOverlayItems() {
        // Any failure, such as malformed JSON or an element that is not an object, ends the loop
        // and is only logged at debug level; slots added before it remain.
        try {
            JsonObject root = JsonParser.parseString(jsonInitData).getAsJsonObject();
            // Support both "overlayItems" and "items" keys
            JsonArray items = null;
            // When both keys hold arrays, "overlayItems" is used and "items" is ignored.
            if (root.has("overlayItems") && root.get("overlayItems").isJsonArray()) {
                items = root.getAsJsonArray("overlayItems");
            } else if (root.has("items") && root.get("items").isJsonArray()) {
                items = root.getAsJsonArray("items");
            }
            if (items == null) return;
            for (JsonElement el : items) {
                JsonObject obj = el.getAsJsonObject();
                // Without "slot", the next slot is the current map size: two such entries get 0
                // and 1. An entry whose slot is already taken replaces the earlier stack.
                int slot = obj.has("slot") ? obj.get("slot").getAsInt() : overlayItems.size();
                class_1799 stack = BrowserGuiScreen.parseItemEntry(obj);
                // Null stacks and stacks for which method_7960 returns true are not stored, and
                // their slot numbers stay free.
                if (stack != null && !stack.method_7960()) {
                    overlayItems.put(slot, stack);
                }
            }
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("No overlay items in overlay '{}' initData: {}", name, e.getMessage());
        }
    }

    /**
     * Parse overlay entities from JSON init data.
     * Format: {"overlayEntities": [{"slot": 0, "entityId": 123}, {"slot": 1, "nbt": "{id:\"minecraft:zombie\"}"}]}
     */
    private void parseOverlayEntities() {
        // Reads only the "overlayEntities" key. "nbt" is used in preference to "entityId". An NBT
        // failure is caught per entry so later entries still load, but any other error ends the
        // loop.
        try {
            JsonObject root = JsonParser.parseString(jsonInitData).getAsJsonObject();
            JsonArray entities = null;
            if (root.has("overlayEntities") && root.get("overlayEntities").isJsonArray()) {
                entities = root.getAsJsonArray("overlayEntities");
            }
            if (entities == null) return;
            for (JsonElement el : entities) {
                JsonObject obj = el.getAsJsonObject();
                // The default slot counts across both maps: one entry without "slot" that has
                // "nbt", then one that has "entityId", get slots max(0,0) = 0 and max(0,1) = 1.
                int slot = obj.has("slot") ? obj.get("slot").getAsInt() : Math.max(overlayEntityIds.size(), overlayEntities.size());
                // Parse display options
                BrowserGuiScreen.EntityDisplayOpts opts = new BrowserGuiScreen.EntityDisplayOpts();
                // Only keys that are present replace the values EntityDisplayOpts starts with.
                if (obj.has("rotation")) opts.rotation = obj.get("rotation").getAsInt();
                if (obj.has("followCursor")) opts.followCursor = obj.get("followCursor").getAsBoolean();
                if (obj.has("animate")) opts.animate = obj.get("animate").getAsBoolean();
                overlayEntityOpts.put(slot, opts);
                if (obj.has("nbt")) {
                    String snbt = obj.get("nbt").getAsString();
                    try {
                        class_2487 tag = class_2522.method_10718(snbt);
                        class_310 mc = class_310.method_1551();
                        // When field_1687 is null the entry is skipped without a log line, so its
                        // slot ends up with options but no entity.
                        if (mc.field_1687 != null) {
                            class_1297 created = class_1299.method_5892(tag, mc.field_1687).orElse(null);
                            if (created != null) {
                                overlayEntities.put(slot, created);
                            }
                        }
                    } catch (Exception ex) {
                        QuaveLio.LOGGER.error("[EntityOverlay] Overlay '{}' failed to parse entity NBT for slot {}: {}",
                                name, slot, ex.getMessage());
                    }
                } else if (obj.has("entityId")) {
                    overlayEntityIds.put(slot, obj.get("entityId").getAsInt());
                }
            }
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("No overlay entities in overlay '{}' initData: {}", name, e.getMessage());
        }
    }

    /**
     * Handle bridge message from overlay JS.
     * Events are forwarded to the server on the client thread.
     */
    public void handleBridgeMessage(String json) {
        // A message may carry "ov", "clip" and "ev" together, and they are handled in that order.
        // An exception anywhere stops the rest, so a malformed "clip" also keeps that message's
        // events from being sent.
        try {
            JsonObject msg = JsonParser.parseString(json).getAsJsonObject();
            // Position update
            if (msg.has("ov")) {
                JsonArray arr = msg.getAsJsonArray("ov");
                // Built in a separate list, so an element that fails to parse leaves the previous
                // positions untouched.
                List<OverlayEntry> newPositions = new ArrayList<>();
                for (JsonElement el : arr) {
                    JsonObject obj = el.getAsJsonObject();
                    OverlayEntry entry = new OverlayEntry();
                    // A missing "t" counts as "i" and gives "item"; any other value gives
                    // "entity". For example {"t":"e","s":2,"x":10} becomes an entity entry for
                    // slot 2 at (10,0), 16x16, scale 1.
                    entry.type = "i".equals(obj.has("t") ? obj.get("t").getAsString() : "i") ? "item" : "entity";
                    entry.slot = obj.has("s") ? obj.get("s").getAsInt() : 0;
                    entry.x = obj.has("x") ? obj.get("x").getAsFloat() : 0;
                    entry.y = obj.has("y") ? obj.get("y").getAsFloat() : 0;
                    entry.w = obj.has("w") ? obj.get("w").getAsFloat() : 16;
                    entry.h = obj.has("h") ? obj.get("h").getAsFloat() : 16;
                    entry.scale = obj.has("sc") ? obj.get("sc").getAsFloat() : 1;
                    newPositions.add(entry);
                }
                // The whole list is replaced, so slots left out of this message are no longer
                // drawn from it.
                overlayPositions.clear();
                overlayPositions.addAll(newPositions);
            }
            // Clip rect update
            if (msg.has("clip")) {
                JsonObject clip = msg.getAsJsonObject("clip");
                clipX = clip.has("x") ? clip.get("x").getAsFloat() : 0;
                clipY = clip.has("y") ? clip.get("y").getAsFloat() : 0;
                clipW = clip.has("w") ? clip.get("w").getAsFloat() : 0;
                clipH = clip.has("h") ? clip.get("h").getAsFloat() : 0;
                // {"x":5,"w":100} leaves h at 0, so hasClipRect becomes false while clipX still
                // changes to 5.
                hasClipRect = clipW > 0 && clipH > 0;
            }
            // Event dispatch to the server
            if (msg.has("ev")) {
                JsonArray events = msg.getAsJsonArray("ev");
                for (JsonElement evEl : events) {
                    JsonObject evt = evEl.getAsJsonObject();
                    final String evName = evt.has("n") ? evt.get("n").getAsString() : "";
                    // "d" may be any JSON value and is passed on as its JSON text; a missing name
                    // becomes an empty string.
                    final String evData = evt.has("d") ? evt.get("d").toString() : "{}";
                    // Dispatch to client thread
                    class_310.method_1551().execute(() -> {
                        // Each event is sent as its own packet with its name, its data as JSON
                        // text, and this overlay's name.
                        class_2487 pkt = new class_2487();
                        pkt.method_10582("eventName", evName);
                        pkt.method_10582("eventData", evData);
                        pkt.method_10582("overlayName", name);
                        NetworkHandler.sendToServer(new PacketClientEvent("overlayEvent", pkt));
                    });
                }
            }
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("Overlay '{}' bridge message parse error: {}", name, e.getMessage());
        }
    }

    // ── Overlay render data accessors ────────────────────────────────────

    public Map<Integer, class_1799> getOverlayItems() { return overlayItems; }
    /**
     * These return the live fields, not copies, so callers see later bridge updates and the
     * clearing done by close.
     */
    public Map<Integer, Integer> getOverlayEntityIds() { return overlayEntityIds; }
    public Map<Integer, class_1297> getOverlayEntities() { return overlayEntities; }
    public Map<Integer, BrowserGuiScreen.EntityDisplayOpts> getOverlayEntityOpts() { return overlayEntityOpts; }
    /**
     * A CopyOnWriteArrayList, so a renderer iterating it works on a snapshot while bridge messages
     * replace its contents.
     */
    public List<OverlayEntry> getOverlayPositions() { return overlayPositions; }
    public boolean hasClipRect() { return hasClipRect; }
    public float getClipX() { return clipX; }
    public float getClipY() { return clipY; }
    public float getClipW() { return clipW; }
    public float getClipH() { return clipH; }

    // ── Accessors ──────────────────────────────────────────────────────────

    public String getName() { return name; }
    /**
     * Null before initialize and after close.
     */
    public MCEFBrowser getBrowser() { return browser; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public boolean isVisible() { return visible; }

    /**
     * 0-255 alpha for fade-in. 255 = fully visible, 0 = transparent.
     */
    public int getFadeAlpha() {
        // Returns 0 until BrowserPaintTracker reports a paint; each later call moves the fade one
        // step, so the fade length is counted in calls.
        if (!hadFirstPaint) {
            if (browser == null || !BrowserPaintTracker.hasReceivedPaint(browser)) {
                return 0;
            }
            hadFirstPaint = true;
            fadeFrame = 0;
        }
        if (fadeFrame >= FADE_FRAMES) return 255;
        fadeFrame++;
        float t = (float) fadeFrame / FADE_FRAMES;
        return (int) (t * t * 255);
    }

    public boolean isPersistent() { return persistent; }

    public boolean isInitialized() { return initialized; }

    public String getSourceUrl() { return sourceUrl; }

    public String getJsonInitData() { return jsonInitData; }

    /**
     * The stored position, which may be a fraction rather than a screen position.
     */
    public float getRawX() { return x; }
    public float getRawY() { return y; }

    public void setVisible(boolean visible) { this.visible = visible; }

    /**
     * Takes effect on the next getScreenX/getScreenY call, since both read x and y each time.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean isInteractive() { return interactive; }
    public void setInteractive(boolean interactive) { this.interactive = interactive; }

    /**
     * Values of zero or less here do not trigger the full-size handling and leave the browser
     * resolution as it was; a full-screen overlay still has its size replaced at the next window
     * change.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        resizeBrowser();
    }

    /**
     * 0 when there is no browser or it has no renderer yet.
     */
    public int getTextureID() {
        return (browser != null && browser.getRenderer() != null)
                ? browser.getRenderer().getTextureID()
                : 0;
    }

    /**
     * Backslashes are doubled first, so the backslashes added for other characters are not doubled
     * again: it's becomes it\'s.
     */
    private static String escapeJs(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
