/*
 * Turns server-sent script actions into client calls. handleAction maps each action type to a
 * handler, and each handler reads its fields from the compound tag and forwards them to
 * BrowserManager, OverlayManager, HudElementManager, ClientScriptEngine or CnpcSchemeHandler. The
 * handlers keep no state of their own; the managers they call own the browsers, overlays, HUD
 * visibility and scripts root. NetworkHandler schedules handleAction onto the client thread
 * through execute, so these handlers run there.
 */
package com.quavelio.network;

import com.quavelio.QuaveLio;
import com.quavelio.client.BrowserGuiScreen;
import com.quavelio.client.BrowserManager;
import com.quavelio.client.ClientScriptEngine;
import com.quavelio.client.CnpcSchemeHandler;
import com.quavelio.client.HudElementManager;
import com.quavelio.client.OverlayManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2487;

@Environment(EnvType.CLIENT)
public class ClientActionHandler {

    public static void handleAction(PacketClientScriptAction.ActionType actionType, class_2487 data) {
        // There is no default branch, so any action constant not listed here has no effect.
        switch (actionType) {
            case OPEN_HTML_GUI -> handleOpenHtmlGui(data);
            case CLOSE_HTML_GUI -> BrowserManager.closeCurrentBrowser();
            case SEND_TO_BROWSER -> handleSendToBrowser(data);
            case RUN_CLIENT_SCRIPT -> handleRunClientScript(data);
            case SEND_TO_CLIENT -> handleSendToClient(data);
            case OPEN_OVERLAY -> handleOpenOverlay(data);
            case UPDATE_OVERLAY -> handleUpdateOverlay(data);
            case CLOSE_OVERLAY -> handleCloseOverlay(data);
            case HIDE_OVERLAY -> handleHideOverlay(data);
            case SHOW_OVERLAY -> handleShowOverlay(data);
            case SET_OVERLAY_INTERACTIVE -> handleSetOverlayInteractive(data);
            case CLOSE_ALL_OVERLAYS -> OverlayManager.closeAll();
            case HIDE_HUD_ELEMENT -> handleHideHudElement(data);
            case SHOW_HUD_ELEMENT -> handleShowHudElement(data);
            case SYNC_SCRIPTS_PATH -> handleSyncScriptsPath(data);
            case SET_GUI_ESCAPABLE -> BrowserManager.setEscapable(data.method_10577("escapable"));
        }
    }

    private static void handleOpenHtmlGui(class_2487 data) {
        // The HTML arrives as a byte array and is decoded as UTF-8. Width and height fall back to
        // 0 and jsonInitData to the text {} when their keys are absent. What a size of 0 means is
        // decided by BrowserManager.openBrowserGui.
        String htmlContent = new String(data.method_10547("htmlContent"), StandardCharsets.UTF_8);
        String sourceUrl = data.method_10558("sourceUrl");
        int width = data.method_10545("width") ? data.method_10550("width") : 0;
        int height = data.method_10545("height") ? data.method_10550("height") : 0;
        String jsonInitData = data.method_10545("jsonInitData") ? data.method_10558("jsonInitData") : "{}";

        QuaveLio.LOGGER.debug("Opening HTML GUI: {}", sourceUrl);
        BrowserManager.openBrowserGui(htmlContent, sourceUrl, width, height, jsonInitData);
    }

    private static void handleSendToBrowser(class_2487 data) {
        String eventName = data.method_10558("event");

        // A jsonData string takes precedence and is passed on as raw JSON text. Otherwise the
        // nested data compound is sent, or a new empty compound when that key is missing, so
        // sendEventToBrowser is not handed a missing tag from here.
        if (data.method_10545("jsonData")) {
            String jsonData = data.method_10558("jsonData");
            BrowserManager.sendJsonEventToBrowser(eventName, jsonData);
        } else {
            class_2487 eventData = data.method_10545("data") ? data.method_10562("data") : new class_2487();
            BrowserManager.sendEventToBrowser(eventName, eventData);
        }
    }

    private static void handleRunClientScript(class_2487 data) {
        String scriptPath = data.method_10558("script");
        String function = data.method_10558("function");
        QuaveLio.LOGGER.debug("Client script execution requested: {}#{}", scriptPath, function);
    }

    private static void handleSendToClient(class_2487 data) {
        String channel = data.method_10558("channel");
        QuaveLio.LOGGER.debug("Custom message on channel '{}' received on client", channel);
        // The client script function named by the channel gets the data as JSON text.
        ClientScriptEngine.callFunction(channel, BrowserGuiScreen.nbtToJson(data.method_10562("data")));
    }

    private static void handleOpenOverlay(class_2487 data) {
        String name = data.method_10558("name");

        String htmlContent = new String(data.method_10547("htmlContent"), StandardCharsets.UTF_8);
        String sourceUrl = data.method_10558("sourceUrl");
        // Unlike the full-screen GUI, position and size are read without presence checks. Only
        // jsonInitData and persistent have explicit fallbacks.
        float x = data.method_10583("x");
        float y = data.method_10583("y");
        int width = data.method_10550("width");
        int height = data.method_10550("height");
        String jsonInitData = data.method_10545("jsonInitData") ? data.method_10558("jsonInitData") : "{}";
        // The key must both exist and be true; a missing key means the overlay is not persistent.
        boolean persistent = data.method_10545("persistent") && data.method_10577("persistent");

        QuaveLio.LOGGER.debug("Opening overlay: {} ({}x{} at {},{}, persistent={})",
                name, width, height, x, y, persistent);
        OverlayManager.openOverlay(name, htmlContent, sourceUrl, x, y, width, height, jsonInitData, persistent);
    }

    private static void handleUpdateOverlay(class_2487 data) {
        String name = data.method_10558("name");

        String jsonData = data.method_10558("jsonData");
        OverlayManager.updateOverlay(name, jsonData);
    }

    private static void handleCloseOverlay(class_2487 data) {
        String name = data.method_10558("name");
        OverlayManager.closeOverlay(name);
    }

    private static void handleHideOverlay(class_2487 data) {
        String name = data.method_10558("name");
        OverlayManager.hideOverlay(name);
    }

    private static void handleShowOverlay(class_2487 data) {
        String name = data.method_10558("name");
        OverlayManager.showOverlay(name);
    }

    private static void handleSetOverlayInteractive(class_2487 data) {
        String name = data.method_10558("name");
        boolean interactive = data.method_10577("interactive");
        OverlayManager.setInteractive(name, interactive);
    }

    private static void handleHideHudElement(class_2487 data) {
        String element = data.method_10558("element");
        // The literal name all is reserved: it hides every element through hideAll instead of
        // hiding an element with that name.
        if ("all".equals(element)) {
            HudElementManager.hideAll();
        } else {
            HudElementManager.hide(element);
        }
    }

    private static void handleShowHudElement(class_2487 data) {
        String element = data.method_10558("element");
        // The same reserved name all shows every element through showAll.
        if ("all".equals(element)) {
            HudElementManager.showAll();
        } else {
            HudElementManager.show(element);
        }
    }

    private static void handleSyncScriptsPath(class_2487 data) {
        String path = data.method_10558("scriptsPath");
        // A null or empty path is ignored and leaves the current scripts root unchanged. A path
        // that fails the checks below is dropped the same way, without logging.
        if (path != null && !path.isEmpty()) {
            // Only a world's scripts folder in this game's saves may become the root, so a server
            // cannot point cnpc:// pages at the rest of the disk.
            Path root = Path.of(path).toAbsolutePath().normalize();
            // Both paths are made absolute and normalized before comparing, so a path like
            // saves/../config/customnpcs/scripts/ecmascript collapses to config/... and fails
            // startsWith.
            Path saves = FabricLoader.getInstance().getGameDir().resolve("saves").toAbsolutePath().normalize();
            // Path.startsWith and endsWith compare whole name elements. For example,
            // <game>/saves/World1/customnpcs/scripts/ecmascript passes, while a sibling folder
            // such as savesBackup is not treated as inside saves.
            if (root.startsWith(saves) && root.endsWith(Path.of("customnpcs", "scripts", "ecmascript"))) {
                CnpcSchemeHandler.setScriptsRoot(root);
            }
        }
    }
}
