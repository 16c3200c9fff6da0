/*
 * Gives scripts client-side snapshots as plain maps and arrays, plus a few actions. Each getter
 * fetches the object from class_310.method_1551 on every call and builds a new HashMap, so a
 * result reflects only the moment of the call and is never shared between calls. openHtmlGui
 * resolves pages against the root held in CnpcSchemeHandler, so it works only after setScriptsRoot
 * has run; it then passes the page, with the bridge injected, to BrowserManager. Key queries
 * delegate to KeyStateTracker, and overlay changes are queued through execute rather than run on
 * the caller's thread.
 */
package com.quavelio.client;

import com.quavelio.QuaveLio;
import com.quavelio.api.IClientScriptContext;
import com.quavelio.server.ClientBridgeAPI;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Fabric's annotation limits this class to the client environment, so server-side code must not
 * load it.
 */
@Environment(EnvType.CLIENT)
public class ClientScriptContext implements IClientScriptContext {

    @Override
    public Object getVideoSettings() {
        var mc = net.minecraft.class_310.method_1551();
        var opt = mc.field_1690;
        Map<String, Object> settings = new HashMap<>();
        // Each value is read with method_41753 and stored as returned under a fixed key.
        settings.put("fov", opt.method_41808().method_41753());
        settings.put("renderDistance", opt.method_42503().method_41753());
        settings.put("guiScale", opt.method_42474().method_41753());
        // Only graphicsMode is converted with toString, so scripts get a string here instead of
        // the option's own object.
        settings.put("graphicsMode", opt.method_42534().method_41753().toString());
        settings.put("maxFps", opt.method_42524().method_41753());
        settings.put("fullscreen", opt.method_42447().method_41753());
        return settings;
    }

    @Override
    public Object getKeybinds() {
        var mc = net.minecraft.class_310.method_1551();
        Map<String, Object> keybinds = new HashMap<>();
        // Entries are keyed by method_1431, so if two entries share a name, the later one in
        // field_1839 replaces the earlier one.
        for (var km : mc.field_1690.field_1839) {
            Map<String, Object> info = new HashMap<>();
            // getString turns the key's display text into a plain string that scripts can compare.
            info.put("key", km.method_16007().getString());
            info.put("down", km.method_1434());
            keybinds.put(km.method_1431(), info);
        }
        return keybinds;
    }

    @Override
    public Object getSoundSettings() {
        var mc = net.minecraft.class_310.method_1551();

        Map<String, Object> sounds = new HashMap<>();
        // Each volume comes from passing one class_3419 constant to method_1631's counterpart
        // method_1630, and the map keys are fixed labels chosen here.
        sounds.put("master", mc.field_1690.method_1630(net.minecraft.class_3419.field_15250));
        sounds.put("music", mc.field_1690.method_1630(net.minecraft.class_3419.field_15253));
        sounds.put("weather", mc.field_1690.method_1630(net.minecraft.class_3419.field_15252));
        sounds.put("blocks", mc.field_1690.method_1630(net.minecraft.class_3419.field_15245));
        sounds.put("hostile", mc.field_1690.method_1630(net.minecraft.class_3419.field_15251));
        sounds.put("neutral", mc.field_1690.method_1630(net.minecraft.class_3419.field_15254));
        sounds.put("players", mc.field_1690.method_1630(net.minecraft.class_3419.field_15248));
        sounds.put("ambient", mc.field_1690.method_1630(net.minecraft.class_3419.field_15256));
        sounds.put("voice", mc.field_1690.method_1630(net.minecraft.class_3419.field_15246));
        return sounds;
    }

    @Override
    public Object getPlayerState() {
        var mc = net.minecraft.class_310.method_1551();

        Map<String, Object> state = new HashMap<>();
        // When field_1724 is null, the map holds only the two screen sizes, so scripts must check
        // for x before they read the position.
        if (mc.field_1724 != null) {
            state.put("xRot", mc.field_1724.method_36455());
            state.put("yRot", mc.field_1724.method_36454());
            state.put("x", mc.field_1724.method_23317());
            state.put("y", mc.field_1724.method_23318());
            state.put("z", mc.field_1724.method_23321());
        }
        state.put("screenWidth", mc.method_22683().method_4486());
        state.put("screenHeight", mc.method_22683().method_4502());
        return state;
    }

    @Override
    public Object getResourcePacks() {
        var mc = net.minecraft.class_310.method_1551();

        // The result is a String[] rather than a map; its order follows the collection's iteration
        // order, and an empty collection gives an empty array.
        Collection<net.minecraft.class_3288> packs = mc.method_1520().method_14444();
        return packs.stream()
            .map(p -> p.method_14463())
            .toArray(String[]::new);
    }

    @Override
    public Object getScreenSize() {
        var mc = net.minecraft.class_310.method_1551();

        Map<String, Object> size = new HashMap<>();
        size.put("width", mc.method_22683().method_4486());
        size.put("height", mc.method_22683().method_4502());
        size.put("scale", mc.method_22683().method_4495());
        return size;
    }

    /**
     * Opens a page from the scripts folder the server synced (the cnpc:// root), with the same
     * window.cnpc bridge as the server's openHtmlGui. initData is a JSON string or a script object.
     */
    @Override
    public void openHtmlGui(String htmlPath, Object initData) {
        // This stays null until a server sync calls setScriptsRoot, and the page is never opened
        // in that state.
        Path root = CnpcSchemeHandler.getScriptsRoot();
        if (root == null) {
            QuaveLio.LOGGER.error("openHtmlGui: no scripts folder synced yet, cannot open '{}'", htmlPath);
            return;
        }
        Path resolved = root.resolve(htmlPath).normalize();
        // The text checks reject any path containing ".." or a backslash, even one that would stay
        // inside the root. The startsWith check catches absolute paths: for example "/tmp/x.html"
        // resolves to itself, because Path.resolve returns an absolute argument unchanged, and
        // that path fails startsWith(root).
        if (htmlPath.contains("..") || htmlPath.contains("\\") || !resolved.startsWith(root)) {
            QuaveLio.LOGGER.error("openHtmlGui: blocked path '{}'", htmlPath);
            return;
        }
        String html;
        try {
            // The whole file is read as UTF-8. If reading fails, the error is logged and no GUI
            // opens.
            html = Files.readString(resolved, StandardCharsets.UTF_8);
        } catch (IOException e) {
            QuaveLio.LOGGER.error("openHtmlGui: could not read '{}': {}", resolved, e.getMessage());
            return;
        }
        // A null initData becomes "{}". A String is passed through unchanged, as if it were
        // already JSON. Any other object is serialized with Gson.
        String json = initData == null ? "{}" : initData instanceof String s ? s : new Gson().toJson(initData);
        // The same json string is injected into the page and also passed as the last argument.
        BrowserManager.openBrowserGui(ClientBridgeAPI.injectBridgeRawJson(html, json), htmlPath, 0, 0, json);
    }

    @Override
    public boolean isKeyHeld(int keyCode) {
        return KeyStateTracker.isKeyHeld(keyCode);
    }

    @Override
    public int getKeyHoldDuration(int keyCode) {
        return KeyStateTracker.getHoldDuration(keyCode);
    }

    @Override
    public void closeOverlay(String name) {
        // The close is queued through execute, so it runs later on the executor, not during this
        // call.
        net.minecraft.class_310.method_1551().execute(() ->
            OverlayManager.closeOverlay(name));
    }

    @Override
    public void setOverlayInteractive(String name, boolean interactive) {
        net.minecraft.class_310.method_1551().execute(() ->
            OverlayManager.setInteractive(name, interactive));
    }
}
