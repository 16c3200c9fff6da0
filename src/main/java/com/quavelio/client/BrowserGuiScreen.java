package com.quavelio.client;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.quavelio.QuaveLio;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_437;
import net.minecraft.class_757;

import noppes.npcs.client.gui.custom.components.CustomGuiEntityDisplay;

import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefDisplayHandler;
import org.lwjgl.glfw.GLFW;

/**
 * A Minecraft Screen that renders an HTML page via a CEF browser.
 * <p>
 * Supports bidirectional communication:
 * - Server → JS: sendEvent() calls window.cnpc._dispatchEvent(name, data)
 * - JS → Server: console messages prefixed with "CNPC:" are forwarded as PacketClientEvent
 */
@Environment(EnvType.CLIENT)
public class BrowserGuiScreen extends class_437 {

    private final String htmlContent;
    private final String sourceUrl;
    @SuppressWarnings("unused")
    private final int requestedWidth;
    @SuppressWarnings("unused")
    private final int requestedHeight;
    private final String jsonInitData;

    private MCEFBrowser browser;

    /**
     * Currently active screen — handler delegates to this.
     * Set on init, cleared on close or silent destruction.
     */
    private static volatile BrowserGuiScreen activeScreen = null;

    /** Whether the CEF display handler has been registered on the global client */
    private static boolean handlerRegistered = false;

    /** Overlay items (slot → item stack), parsed from JSON at construction. */
    private final java.util.Map<Integer, class_1799> overlayItems = new java.util.HashMap<>();

    /** Overlay entity IDs for world entities (slot → entity ID). */
    private final java.util.Map<Integer, Integer> overlayEntityIds = new java.util.HashMap<>();

    /** Overlay entity instances (slot → entity). Created from serialized NBT, not added to world. */
    private final java.util.Map<Integer, class_1297> overlayEntities = new java.util.HashMap<>();

    /** Entity display options per slot. */
    private final java.util.Map<Integer, EntityDisplayOpts> overlayEntityOpts = new java.util.HashMap<>();

    /**
     * Clip rect (in browser pixels) sent by the page. Overlays are scissored
     * to this rect while rendering.
     */
    private float clipX, clipY, clipW, clipH;
    /** Whether we have a valid clip rect (non-zero width and height). */
    private boolean hasClipRect = false;

    /**
     * Current item/entity bounding boxes sent by the page.
     * Each entry: {type: "item"|"entity", slot: N, x, y, w, h, sc}.
     * Updated via the console bridge. We draw the item stack
     * using the engine's renderer at the box position.
     */
    private final List<OverlayEntry> overlayPositions = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Last browser size used for resize (to avoid redundant resizes) */
    private int lastResizeW = 0, lastResizeH = 0;

    /** Ticks remaining to retry browser resize after loading starts */
    private int resizeRetryTicks = 0;

    /** Fade-in: number of frames since browser paint started (0 = not started). */
    private int fadeFrame = 0;
    /**
     * Measured in rendered frames, not ticks.
     */
    private static final int FADE_RAMP = 4;

    /**
     * Checked only for the escape key. A close request from the page ignores it.
     */
    boolean escapable = true;

    /**
     * Creates a BrowserGuiScreen with the given HTML content, sourceUrl, and init data.
     *
     * @param htmlContent The HTML content to render
     * @param sourceUrl   The original URL/source path
     * @param width       Requested width
     * @param height      Requested height
     * @param jsonInitData JSON string with init data ("{}" is used when null)
     */
    public BrowserGuiScreen(String htmlContent, String sourceUrl, int width, int height, String jsonInitData) {
        super(class_2561.method_43470("CNPC HTML GUI"));
        this.htmlContent = htmlContent;
        this.sourceUrl = sourceUrl;
        this.requestedWidth = width;
        this.requestedHeight = height;
        this.jsonInitData = jsonInitData != null ? jsonInitData : "{}";

        parseOverlayItems();
        parseOverlayEntities();
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Without MCEF the browser stays null. Render then shows the loading text, and input falls
        // through to the vanilla handlers.
        if (!MCEF.isInitialized()) {
            QuaveLio.LOGGER.error("Cannot create browser - MCEF not initialized");
            return;
        }

        // init can run again for the same screen, for example after a window resize. The browser
        // is created only on the first pass, so the page is not reloaded.
        if (browser == null) {
            // The HTML is carried inline as a base64 UTF-8 data URL, so no file or server is
            // needed and the markup needs no URL escaping.
            String dataUrl = "data:text/html;base64,"
                    + Base64.getEncoder().encodeToString(htmlContent.getBytes(StandardCharsets.UTF_8));
            browser = MCEF.createBrowser(dataUrl, true);
            browser.useBrowserControls(false);
            CefFrameRateHelper.setFrameRate(browser);

            activeScreen = this;
            ensureHandlerRegistered();
            resizeBrowser();
            resizeRetryTicks = 20; // retry resize for the first second in case sizing is delayed
            QuaveLio.LOGGER.info("Browser created for: {} (window: {}x{}, gui: {}x{}, scale: {})",
                    sourceUrl,
                    field_22787.method_22683().method_4489(),
                    field_22787.method_22683().method_4506(),
                    field_22789, field_22790,
                    field_22787.method_22683().method_4495());
        }
    }

    /**
     * Parses overlay items from the JSON initData string.
     * Expected format: {"overlayItems":[{"slot":0,"item":"minecraft:diamond","count":3}, ...]}
     * The array may also be given under the "items" key.
     */
    private void parseOverlayItems() {
        try {
            // Invalid JSON or a non-object root ends up in the catch. A bad entry stops the loop,
            // but items stored before it are kept.
            JsonObject root = JsonParser.parseString(jsonInitData).getAsJsonObject();
            JsonArray items = null;

            if (root.has("overlayItems") && root.get("overlayItems").isJsonArray()) {
                items = root.getAsJsonArray("overlayItems");
            } else if (root.has("items") && root.get("items").isJsonArray()) {
                items = root.getAsJsonArray("items");
            }

            if (items != null) {
                for (JsonElement el : items) {
                    JsonObject obj = el.getAsJsonObject();
                    // Without "slot" the next index is the current map size, so two slotless
                    // entries get slots 0 and 1. An explicit slot that repeats replaces the
                    // earlier stack.
                    int slot = obj.has("slot") ? obj.get("slot").getAsInt() : overlayItems.size();

                    class_1799 stack = parseItemEntry(obj);
                    // Empty stacks are not stored, so that slot stays absent and render skips it.
                    if (stack != null && !stack.method_7960()) {
                        overlayItems.put(slot, stack);
                    }
                }
            }
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("No overlay items in initData: {}", e.getMessage());
        }
    }

    /**
     * Parses a single item entry. Supports two formats:
     * - Registry name: {"item": "minecraft:diamond", "count": 3}
     * - Serialized NBT: {"nbt": "{id:\"minecraft:diamond\",count:3}", "slot": 0}
     */
    static class_1799 parseItemEntry(JsonObject obj) {
        // Try NBT format first (full-fidelity item with components)
        if (obj.has("nbt")) {
            // SNBT decoding needs the client world's registries. With no world loaded, or on a
            // parse failure, the entry falls through to the "item" form.
            try {
                String snbt = obj.get("nbt").getAsString();
                net.minecraft.class_2487 tag = net.minecraft.class_2522.method_10718(snbt);
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                if (mc.field_1687 != null) {
                    return class_1799.method_57359(mc.field_1687.method_30349(), tag);
                }
            } catch (Exception e) {
                QuaveLio.LOGGER.debug("Failed to parse item SNBT: {}", e.getMessage());
            }
        }

        // Fallback: simple registry name
        if (obj.has("item")) {
            String itemId = obj.get("item").getAsString();
            // Count defaults to 1.
            int count = obj.has("count") ? obj.get("count").getAsInt() : 1;

            net.minecraft.class_2960 rl = net.minecraft.class_2960.method_12829(itemId);
            if (rl != null) {
                net.minecraft.class_1792 item = net.minecraft.class_7923.field_41178.method_10223(rl);
                // An unknown id looks up as air, which is treated as "no item" and ends up as the
                // empty stack below.
                if (item != net.minecraft.class_1802.field_8162) {
                    return new class_1799(item, count);
                }
            }
        }

        // This method never returns null. Failure gives the empty stack.
        return class_1799.field_8037;
    }

    /**
     * Parses overlay entity declarations from JSON initData.
     * Format: {"overlayEntities":[{"slot":0,"entityId":1234,"rotation":180,"followCursor":true}]}
     */
    private void parseOverlayEntities() {
        QuaveLio.LOGGER.info("[EntityOverlay] Raw initData: {}", jsonInitData);
        try {
            JsonObject root = JsonParser.parseString(jsonInitData).getAsJsonObject();
            JsonArray entities = null;
            if (root.has("overlayEntities") && root.get("overlayEntities").isJsonArray()) {
                entities = root.getAsJsonArray("overlayEntities");
            }
            if (entities != null) {
                for (JsonElement el : entities) {
                    JsonObject obj = el.getAsJsonObject();
                    // A slotless entry takes the next index after whichever entity map is larger.
                    int slot = obj.has("slot") ? obj.get("slot").getAsInt() : Math.max(overlayEntityIds.size(), overlayEntities.size());
                    EntityDisplayOpts opts = new EntityDisplayOpts();
                    if (obj.has("rotation")) opts.rotation = obj.get("rotation").getAsInt();
                    if (obj.has("followCursor")) opts.followCursor = obj.get("followCursor").getAsBoolean();
                    if (obj.has("animate")) opts.animate = obj.get("animate").getAsBoolean();
                    // Options are stored for the slot even when no entity ends up being created
                    // for it.
                    overlayEntityOpts.put(slot, opts);

                    // Full-fidelity entity from serialized NBT (preferred)
                    if (obj.has("nbt")) {
                        String snbt = obj.get("nbt").getAsString();
                        try {
                            net.minecraft.class_2487 tag = net.minecraft.class_2522.method_10718(snbt);
                            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                            if (mc.field_1687 != null) {
                                // The entity is built from NBT for display only and is never
                                // spawned into the world.
                                class_1297 created = net.minecraft.class_1299
                                        .method_5892(tag, mc.field_1687)
                                        .orElse(null);
                                if (created != null) {
                                    overlayEntities.put(slot, created);
                                    QuaveLio.LOGGER.info("[EntityOverlay] Created entity from NBT slot={} type={}",
                                            slot, created.method_5864().method_35050());
                                }
                            }
                        } catch (Exception ex) {
                            QuaveLio.LOGGER.error("[EntityOverlay] Failed to parse entity NBT for slot {}: {}",
                                    slot, ex.getMessage());
                        }
                        // Any entry with "nbt" stops here, so its "entityId" is ignored even when
                        // the NBT fails to parse.
                        continue;
                    }

                    // Fallback: world entity ID
                    if (obj.has("entityId")) {
                        int eid = obj.get("entityId").getAsInt();
                        overlayEntityIds.put(slot, eid);
                        QuaveLio.LOGGER.info("[EntityOverlay] Parsed world entity slot={} entityId={}", slot, eid);
                    }
                }
                QuaveLio.LOGGER.info("[EntityOverlay] Total entity slots: ids={} nbt={}",
                    overlayEntityIds.size(), overlayEntities.size());
            }
        } catch (Exception e) {
            QuaveLio.LOGGER.debug("No overlay entities in initData: {}", e.getMessage());
        }
    }

    /** Simple stored entry: type, slot index, x, y, w, h, scale */
    private static class OverlayEntry {
        String type;
        int slot;
        float x, y, w, h;
        float scale = 1.0f;
    }

    /**
     * Ensures a CEF display handler is registered on the global MCEF client.
     * The handler delegates to whichever BrowserGuiScreen is currently active.
     */
    static void ensureHandlerRegistered() {
        // The handler is added to the shared MCEF client once per process. It reads activeScreen
        // on every message instead of capturing a screen, so later screens reuse it without
        // registering again.
        if (handlerRegistered) return;

        try {
            MCEF.getClient().addDisplayHandler(new CefDisplayHandler() {
                @Override
                public void onAddressChange(CefBrowser b, CefFrame frame, String url) {}

                @Override
                public void onTitleChange(CefBrowser b, String title) {}

                @Override
                public boolean onTooltip(CefBrowser b, String text) { return false; }

                @Override
                public void onStatusMessage(CefBrowser b, String value) {}

                @Override
                public boolean onConsoleMessage(CefBrowser b, CefSettings.LogSeverity level,
                                                String message, String source, int line) {
                    if (message != null && message.startsWith("CNPC:")) {
                        // "CNPC:" is five characters, so the payload starts right after the
                        // prefix, e.g. "CNPC:{\"cl\":true}" yields "{\"cl\":true}".
                        String payload = message.substring(5);
                        // Try the active screen first, then any overlay whose browser matches
                        BrowserGuiScreen screen = activeScreen;
                        // Identity check: a console message is handled by this screen only when it
                        // came from this screen's own browser instance, before any overlay is
                        // considered.
                        if (screen != null && screen.browser != null
                                && screen.browser == b) {
                            screen.handleBridgeMessage(payload);
                            return true;
                        }
                        // Check overlays
                        for (HtmlOverlay overlay : OverlayManager.getActiveOverlays()) {
                            if (overlay.getBrowser() == b) {
                                overlay.handleBridgeMessage(payload);
                                return true;
                            }
                        }
                        // Fallback: use active screen
                        if (screen != null) {
                            screen.handleBridgeMessage(payload);
                            return true;
                        }
                        return false;
                    }
                    return false;
                }

                @Override
                public boolean onCursorChange(CefBrowser b, int cursorType) { return false; }
            });

            handlerRegistered = true;
            QuaveLio.LOGGER.debug("Registered CNPC display handler on MCEF client");
        } catch (Exception e) {
            QuaveLio.LOGGER.error("Failed to register display handler: {}", e.getMessage());
        }
    }

    /**
     * Handles a JSON bridge message from the page.
     * Messages are prefixed with CNPC: and contain item/entity bounding boxes,
     * clip rects, events and a close flag as short JSON keys.
     */
    private void handleBridgeMessage(String json) {
        try {
            // One try covers the whole message, so a bad value under "ov" also skips the "clip",
            // "ev" and "cl" parts that follow it.
            JsonObject msg = JsonParser.parseString(json).getAsJsonObject();

            // Item/entity bounding box list
            if (msg.has("ov")) {
                JsonArray arr = msg.getAsJsonArray("ov");
                // Entries are parsed into a separate list first, so a malformed entry leaves the
                // previous positions unchanged. The field is copy-on-write because render iterates
                // it while console messages replace it.
                List<OverlayEntry> newPositions = new ArrayList<>();
                for (JsonElement el : arr) {
                    JsonObject obj = el.getAsJsonObject();
                    OverlayEntry entry = new OverlayEntry();
                    // A missing "t" counts as "i" and gives an item box. Any other value gives an
                    // entity box.
                    entry.type = "i".equals(obj.has("t") ? obj.get("t").getAsString() : "i")
                        ? "item" : "entity";
                    entry.slot = obj.has("s") ? obj.get("s").getAsInt() : 0;
                    entry.x = obj.has("x") ? obj.get("x").getAsFloat() : 0;
                    entry.y = obj.has("y") ? obj.get("y").getAsFloat() : 0;
                    entry.w = obj.has("w") ? obj.get("w").getAsFloat() : 16;
                    entry.h = obj.has("h") ? obj.get("h").getAsFloat() : 16;
                    entry.scale = obj.has("sc") ? obj.get("sc").getAsFloat() : 1.0f;
                    newPositions.add(entry);
                }
                overlayPositions.clear();
                overlayPositions.addAll(newPositions);
            }

            // Overflow clip rect
            if (msg.has("clip")) {
                JsonObject clip = msg.getAsJsonObject("clip");
                clipX = clip.has("x") ? clip.get("x").getAsFloat() : 0;
                clipY = clip.has("y") ? clip.get("y").getAsFloat() : 0;
                clipW = clip.has("w") ? clip.get("w").getAsFloat() : 0;
                clipH = clip.has("h") ? clip.get("h").getAsFloat() : 0;
                // A clip with zero or negative width or height, including an empty {"clip":{}},
                // turns clipping off.
                hasClipRect = clipW > 0 && clipH > 0;
            }

            // Events emitted by the page, forwarded to the server
            if (msg.has("ev")) {
                JsonArray events = msg.getAsJsonArray("ev");
                for (JsonElement el : events) {
                    JsonObject evt = el.getAsJsonObject();
                    String name = evt.has("n") ? evt.get("n").getAsString() : "";
                    // "d" is re-serialised as JSON text whatever its type. A missing name is sent
                    // as "" and missing data as "{}".
                    String data = evt.has("d") ? evt.get("d").toString() : "{}";
                    // Packet sending is queued onto the client thread rather than run on the
                    // thread that delivered the console message.
                    net.minecraft.class_310.method_1551().execute(() -> {
                        net.minecraft.class_2487 pkt = new net.minecraft.class_2487();
                        pkt.method_10582("eventName", name);
                        pkt.method_10582("eventData", data);
                        com.quavelio.network.NetworkHandler
                            .sendToServer(new com.quavelio.network.PacketClientEvent(
                                "htmlGuiEvent", pkt));
                    });
                }
            }

            // Close requested by the page
            if (msg.has("cl") && msg.get("cl").getAsBoolean()) {
                // Closing is also queued onto the client thread. The page's close flag does not
                // check escapable.
                net.minecraft.class_310.method_1551().execute(this::method_25419);
            }

        } catch (Exception ignored) {
            // Malformed bridge message — silently ignore
        }
    }

    // ---- Input coordinate scaling ----
    // MC mouse coords are in GUI units; the browser viewport is sized to the
    // framebuffer, so multiply by the GUI scale to get browser pixels.

    private int mouseX(double x) {
        // The result is truncated to browser pixels, e.g. GUI scale 2 and x = 100.5 gives 201.
        return (int) (x * field_22787.method_22683().method_4495());
    }

    private int mouseY(double y) {
        return (int) (y * field_22787.method_22683().method_4495());
    }

    /**
     * Resizes the browser's render dimensions to the window's framebuffer size.
     */
    private void resizeBrowser() {
        if (browser == null) return;

        int bw = field_22787.method_22683().method_4489();
        int bh = field_22787.method_22683().method_4506();

        // A zero-sized framebuffer, as with a minimised window, is skipped. An unchanged size does
        // not resize again.
        if (bw > 0 && bh > 0 && (bw != lastResizeW || bh != lastResizeH)) {
            browser.resize(bw, bh);
            lastResizeW = bw;
            lastResizeH = bh;
            QuaveLio.LOGGER.debug("Browser resized to {}x{} (GUI: {}x{}, scale: {})",
                    bw, bh, field_22789, field_22790,
                    field_22787.method_22683().method_4495());
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();

        // Retry resize after init — catches cases where window sizing completes after screen init.
        if (resizeRetryTicks > 0) {
            resizeRetryTicks--;
            resizeBrowser();
        }
    }

    public void method_25420(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty — suppress vanilla's default background.
        // The browser texture (or loading text) is drawn in method_25394().
    }

    // Resize the browser on window resize
    @Override
    public void method_25410(net.minecraft.class_310 minecraft, int w, int h) {
        super.method_25410(minecraft, w, h);
        resizeBrowser();
    }

    @Override
    public void method_25394(net.minecraft.class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Pump CEF's message loop once per frame — non-blocking, just processes pending events
        try { MCEF.getApp().getHandle().N_DoMessageLoopWork(); } catch (Exception ignored) {}
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        // fadeFrame counts frames since the first paint. With FADE_RAMP 4, alpha goes 15, 63, 143,
        // then 255 from frame 4 on.
        if (browser != null && BrowserPaintTracker.hasReceivedPaint(browser)) {
            // Fade-in ramp: browser texture fades in over FADE_RAMP frames, overlays follow
            fadeFrame++;
            int alpha;
            if (fadeFrame >= FADE_RAMP) {
                alpha = 255;
            } else {
                // Ease-in quadratic — starts slow, accelerates
                float t = (float) fadeFrame / FADE_RAMP;
                alpha = (int) (t * t * 255);
            }

            // Have content — disable depth test so the browser renders on top,
            // then bind the CEF texture and blit it
            RenderSystem.disableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(class_757::method_34543);
            RenderSystem.setShaderTexture(0, browser.getRenderer().getTextureID());

            // Blit the browser texture (fade-in controlled by alpha)
            class_289 t = class_289.method_1348();
            class_287 buffer = t.method_60827(
                    class_293.class_5596.field_27382, class_290.field_1575);

            // The quad spans the whole GUI area, and UVs 0..1 stretch the framebuffer-sized
            // texture onto it. V is 1 at the bottom edge.
            buffer.method_22912(0, field_22790, 0)
                    .method_22913(0, 1)
                    .method_1336(255, 255, 255, alpha);
            buffer.method_22912(field_22789, field_22790, 0)
                    .method_22913(1, 1)
                    .method_1336(255, 255, 255, alpha);
            buffer.method_22912(field_22789, 0, 0)
                    .method_22913(1, 0)
                    .method_1336(255, 255, 255, alpha);
            buffer.method_22912(0, 0, 0)
                    .method_22913(0, 0)
                    .method_1336(255, 255, 255, alpha);
            class_286.method_43433(buffer.method_60794());

            // Cleanup
            RenderSystem.setShaderTexture(0, 0);
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();

            // Render item overlays over the browser content (only after fade complete)
            if (alpha >= 255) {
                renderOverlays(graphics, mouseX, mouseY);
            }
        } else {
            // No content yet — show a loading message.
            graphics.method_25300(field_22793, "Loading browser...", field_22789 / 2, field_22790 / 2, 0xFFAA00);
        }
    }

    /**
     * Renders overlay items and entities above the browser content.
     * Uses bounding-box positions sent by the page, converted from browser
     * pixels to GUI units by dividing by the GUI scale.
     */
    private void renderOverlays(net.minecraft.class_332 graphics, int mouseX, int mouseY) {
        // With no boxes from the page, nothing is drawn and no scissor is pushed.
        if (overlayPositions.isEmpty()) return;
        class_1799 hoveredStack = null;

        // Clip overlays to the page's clip rect. The rect arrives in browser
        // pixels, so convert to GUI units before enabling the scissor.
        double scale = field_22787.method_22683().method_4495();
        boolean clipping = hasClipRect;
        if (clipping) {
            // Browser pixels are divided by the GUI scale and truncated, e.g. scale 2 and clipX
            // 301 gives 150.
            int cx = (int)(clipX / scale);
            int cy = (int)(clipY / scale);
            int cw = (int)(clipW / scale);
            int ch = (int)(clipH / scale);
            graphics.method_44379(cx, cy, cx + cw, cy + ch);
        }

        for (OverlayEntry entry : overlayPositions) {
            if ("item".equals(entry.type)) {
                class_1799 stack = overlayItems.get(entry.slot);
                if (stack == null || stack.method_7960()) continue;
                int ix = (int)(entry.x / scale);
                int iy = (int)(entry.y / scale);
                int iw = (int)(entry.w / scale);
                int ih = (int)(entry.h / scale);
                float sc = entry.scale;
                // A scale of 1, zero or negative uses the unscaled path.
                if (sc != 1.0f && sc > 0) {
                    // Scaled rendering: scale the matrix around the center,
                    // then draw at (-8,-8) within the centered coordinate space
                    int cx = ix + iw / 2;
                    int cy = iy + ih / 2;
                    graphics.method_51448().method_22903();
                    graphics.method_51448().method_46416(cx, cy, 0.0f);
                    graphics.method_51448().method_22905(sc, sc, 1.0f);
                    graphics.method_51427(stack, -8, -8);
                    graphics.method_51431(field_22793, stack, -8, -8);
                    graphics.method_51448().method_22909();
                } else {
                    // Normal: center within the bounding box
                    int renderX = ix + (iw - 16) / 2;
                    int renderY = iy + (ih - 16) / 2;
                    graphics.method_51427(stack, renderX, renderY);
                    graphics.method_51431(field_22793, stack, renderX, renderY);
                }
                // Hover detection using the raw bounding box
                if (mouseX >= ix && mouseX < ix + iw && mouseY >= iy && mouseY < iy + ih) {
                    hoveredStack = stack;
                }
            } else if ("entity".equals(entry.type)) {
                class_1297 entity = overlayEntities.get(entry.slot);
                // An NBT-built entity wins over a world entity ID for the same slot. The ID is
                // resolved again each frame, so it may be null when the entity is not loaded.
                if (entity == null) {
                    // Fallback: resolve by ID from the world
                    Integer entityId = overlayEntityIds.get(entry.slot);
                    if (entityId != null && field_22787.field_1687 != null) {
                        entity = field_22787.field_1687.method_8469(entityId);
                    }
                }
                if (entity != null) {
                    int ex = (int)(entry.x / scale);
                    int ey = (int)(entry.y / scale);
                    int ew = (int)(entry.w / scale);
                    int eh = (int)(entry.h / scale);
                    // The entity's size follows the box height, e.g. a 110-unit box gives scale
                    // 2.0.
                    float entityScale = eh / 55.0f;
                    // Slots with no stored options use the defaults: rotation 180, follow the
                    // cursor, animate.
                    EntityDisplayOpts opts = overlayEntityOpts.getOrDefault(entry.slot, new EntityDisplayOpts());
                    // If animate is off, freeze limb swing and attack animation
                    float savedLimbSpeed = 0;
                    float savedAtkTime = 0;
                    boolean isLiving = entity instanceof net.minecraft.class_1309;
                    net.minecraft.class_1309 living = isLiving ? (net.minecraft.class_1309) entity : null;
                    // Limb speed and attack time are zeroed only for this draw and set back
                    // afterwards. The entity may be a live world entity.
                    if (!opts.animate && isLiving) {
                        savedLimbSpeed = living.field_42108.method_48566();
                        savedAtkTime = living.field_6251;
                        living.field_42108.method_48567(0);
                        living.field_6251 = 0;
                    }
                    try {
                        // A failure inside the draw is logged, and the state above is still
                        // restored.
                        CustomGuiEntityDisplay.drawEntity(
                            graphics, entity, ew / 2, eh, entityScale,
                            opts.rotation, mouseX, mouseY, ex, ey, opts.followCursor);
                    } catch (Exception e) {
                        QuaveLio.LOGGER.error("[EntityRender] drawEntity failed: {}", e.getMessage(), e);
                    }
                    // Restore animation state
                    if (!opts.animate && isLiving) {
                        living.field_42108.method_48567(savedLimbSpeed);
                        living.field_6251 = savedAtkTime;
                    }
                }
            }
        }

        // The scissor is disabled exactly once on both paths whenever it was enabled.
        if (hoveredStack != null) {
            // Disable scissor before tooltip so it renders above everything
            if (clipping) graphics.method_44380();
            graphics.method_51446(field_22793, hoveredStack, mouseX, mouseY);
        } else if (clipping) {
            graphics.method_44380();
        }
    }

    // ---- Mouse / keyboard forwarding ----

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (browser != null) {
            browser.sendMousePress(mouseX(mouseX), mouseY(mouseY), button);
            // A click gives the page keyboard focus, so following key events reach it.
            browser.setFocus(true);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (browser != null) {
            browser.sendMouseRelease(mouseX(mouseX), mouseY(mouseY), button);
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        if (browser != null) {
            browser.sendMouseMove(mouseX(mouseX), mouseY(mouseY));
        }
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        if (browser != null) {
            browser.sendMouseMove(mouseX(mouseX), mouseY(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                double scrollX, double scrollY) {
        if (browser != null) {
            // sendMouseWheel expects a Y delta — use scrollY as the wheel direction
            browser.sendMouseWheel(mouseX(mouseX), mouseY(mouseY), scrollY, 0);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape is always consumed, so it never reaches the page and does not close the screen
        // when escapable is false.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (escapable) {
                method_25419();
            }
            return true;
        }
        if (browser != null) {
            browser.sendKeyPress(keyCode, scanCode, modifiers);
            browser.setFocus(true);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (browser != null) {
            browser.sendKeyRelease(keyCode, scanCode, modifiers);
            return true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // A zero character is not forwarded.
        if (codePoint == 0) return false;
        if (browser != null) {
            browser.sendKeyTyped(codePoint, modifiers);
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }

    @Override
    public void method_25419() {
        // Clear active screen before closing browser to avoid stale references.
        if (activeScreen == this) {
            activeScreen = null;
        }
        if (browser != null) {
            // Notify server that client closed HTML GUI
            try {
                // A failure to notify the server does not stop the browser from being released.
                net.minecraft.class_2487 data = new net.minecraft.class_2487();
                data.method_10582("event", "guiClosed");
                data.method_10582("source", sourceUrl);
                com.quavelio.network.NetworkHandler.sendToServer(
                    new com.quavelio.network.PacketClientEvent("htmlGuiClosed", data));
            } catch (Exception ignored) {
            }
            // The browser is untracked before it is closed, then nulled so later sends and input
            // become no-ops.
            BrowserPaintTracker.untrack(browser);
            browser.close();
            browser = null;
        }
        super.method_25419();
    }

    /**
     * Silently destroys the browser WITHOUT closing the Minecraft screen
     * and without notifying the server.
     */
    void destroySilently() {
        // The screen stays open with a null browser, so render shows the loading text and input
        // goes to vanilla. No guiClosed event is sent.
        if (activeScreen == this) {
            activeScreen = null;
        }
        if (browser != null) {
            BrowserPaintTracker.untrack(browser);
            browser.close();
            browser = null;
        }
    }

    // ---- Bidirectional Communication ----

    /**
     * Send an event to the browser's JavaScript.
     * Dispatches to window.cnpc._dispatchEvent(name, data) via JCEF executeJavaScript.
     *
     * @param eventName The event name
     * @param data      NBT data (converted to JSON via nbtToJson)
     */
    public void sendEvent(String eventName, net.minecraft.class_2487 data) {
        if (browser != null) {
            String json = nbtToJson(data);
            // Only the name is escaped. The data is inserted as a JS expression. The guard makes
            // the call a no-op on pages that do not define window.cnpc._dispatchEvent.
            String js = "if(window.cnpc && window.cnpc._dispatchEvent){window.cnpc._dispatchEvent('"
                    + escapeJs(eventName) + "'," + json + ");}";
            browser.executeJavaScript(js, "", 0);
        }
    }

    /**
     * Dispatches an event to the browser with a raw JSON data string.
     * This bypasses the NBT-to-JSON conversion and passes the data directly.
     *
     * @param eventName The event name
     * @param jsonData  The raw JSON data string to pass to _dispatchEvent
     */
    public void sendJsonEvent(String eventName, String jsonData) {
        if (browser != null) {
            String js = "if(window.cnpc && window.cnpc._dispatchEvent){window.cnpc._dispatchEvent('"
                    + escapeJs(eventName) + "',"
                    + (jsonData != null ? jsonData : "{}") + ");}";
            browser.executeJavaScript(js, "", 0);
        }
    }

    /**
     * Execute raw JavaScript in the browser.
     *
     * @param js The JavaScript code to execute
     */
    public void executeJavaScript(String js) {
        if (browser != null) {
            browser.executeJavaScript(js, "", 0);
        }
    }

    /**
     * Converts NBT compound to JSON string for JavaScript consumption.
     */
    public static String nbtToJson(net.minecraft.class_2487 tag) {
        // Null or an empty compound gives "{}".
        if (tag == null || tag.method_33133()) return "{}";
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (String key : tag.method_10541()) {
            if (!first) sb.append(",");
            first = false;
            sb.append("\"").append(escapeJs(key)).append("\":");
            net.minecraft.class_2520 val = tag.method_10580(key);
            if (val != null) {
                String s = val.method_10714();
                try {
                    // A typed SNBT number loses its suffix and becomes a double, e.g. "3b" gives
                    // 3.0 and "2.5f" gives 2.5. A bare number like "7" is copied as-is. Anything
                    // that fails to parse, such as a quoted string or a nested compound, becomes a
                    // JSON string of its SNBT text.
                    if (s.endsWith("b") || s.endsWith("s") || s.endsWith("L")
                            || s.endsWith("f") || s.endsWith("d")) {
                        sb.append(Double.parseDouble(s.substring(0, s.length() - 1)));
                    } else {
                        Double.parseDouble(s);
                        sb.append(s);
                    }
                } catch (NumberFormatException e) {
                    sb.append("\"").append(escapeJs(s)).append("\"");
                }
            } else {
                sb.append("null");
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Escape a string for safe embedding in JavaScript string literals.
     */
    static String escapeJs(String s) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again.
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    // ---- Entity overlay display support ----

    /** Display options for an entity overlay, read from the init data. */
    static class EntityDisplayOpts {
        /**
         * These defaults also apply to entity boxes whose slot has no stored options.
         */
        int rotation = 180;
        boolean followCursor = true;
        boolean animate = true;
    }
}
