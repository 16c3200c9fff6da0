/*
 * Drives each cnpcext script entry point through the player script in SCRIPT. A test runs a named
 * hook with "script <name>", advances ticks so that client and browser work gets delivered, then
 * checks the game output and the "look" view. Browser pages answer through the "page" command. Its
 * JSON carries events ("ev") or a close ("cl"), and these return to the script's htmlGuiEvent
 * hook. The @BeforeEach setup writes the script and two titled pages, so every test starts with
 * those files in place.
 */
package com.quavelio;

import net.fabricmc.loader.launch.GameSession;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 15-20: the cnpcext script API. */
class ScriptApiJobsTest {
    /**
     * Each function is a hook run by name. htmlGuiEvent and customCommand receive events and print
     * them through say, so assertions match on the 'script: ' prefix. ovKeep opens a second
     * overlay named 'keep', passing e.player and an extra true argument; it is the one still drawn
     * after 'hud' is hidden or closed.
     */
    static final String SCRIPT = ""
            + "function htmlGuiEvent(e) { say('event ' + e.eventName + ' ' + e.eventData); }\n"
            + "function customCommand(e) { say(e.command + ' ' + e.argsJson); }\n"
            + "function bridge(e) { return cnpcext.getClientBridge(e.player.getMCEntity()); }\n"
            + "function gui(e) { cnpcext.openHtmlGui(e, 'ui/page.html', 0, 0, '{\"n\":1}').setGuiEscapable(false); }\n"
            + "function ov(e) { cnpcext.openOverlay(e, 'hud', 'ui/hud.html', 0, 0, 100, 50, '{}'); }\n"
            + "function ovKeep(e) { cnpcext.openOverlay(e.player, 'keep', 'ui/hud.html', 0.5, 0.5, 100, 50, '{}', true); }\n"
            + "function upd(e) { cnpcext.updateOverlay(e, 'hud', '{\"hp\":5}'); }\n"
            + "function hideOv(e) { cnpcext.hideOverlay(e, 'hud'); }\n"
            + "function showOv(e) { cnpcext.showOverlay(e, 'hud'); }\n"
            + "function closeOv(e) { cnpcext.closeOverlay(e, 'hud'); }\n"
            + "function hasOv(e) { say('has ' + cnpcext.hasOverlay(e, 'hud')); }\n"
            + "function interact(e) { bridge(e).setOverlayInteractive('hud', true); }\n"
            + "function hideHotbar(e) { cnpcext.hideHudElement(e, 'hotbar'); }\n"
            + "function showHotbar(e) { cnpcext.showHudElement(e, 'hotbar'); }\n"
            + "function hideAll(e) { cnpcext.hideHudElement(e, 'all'); }\n"
            + "function register(e) { say('registered ' + cnpcext.registerCommand('boom', '{\"args\":[{\"name\":\"n\",\"type\":\"integer\",\"min\":1,\"max\":3}]}')); }\n"
            + "function ids(e) { say('id ' + (cnpcext.entityId(e.player) == e.player.getMCEntity().method_5628()) + ' nbt ' + cnpcext.entityNbt(e.player)); }\n"
            + "function query(e) { var b = bridge(e);\n"
            + "  b.queryVideoSettings(function (t) { say('video ' + t.method_10550('fov') + ' ' + t.method_10550('maxFps')); });\n"
            + "  b.queryKeybinds(function (t) { say('keys ' + t.method_10558('key.key.forward')); });\n"
            + "  b.querySoundSettings(function (t) { say('sound ' + t.method_10583('music')); });\n"
            + "  b.queryPlayerState(function (t) { say('state ' + t.method_10558('currentScreen') + ' ' + t.method_10550('screenWidth')); });\n"
            + "  b.queryResourcePacks(function (t) { say('packs ' + t.method_10558('pack.0')); }); }\n"
            + "function send(e) { var t = new (Java.type('net.minecraft.class_2487'))(); t.method_10569('n', 3); t.method_10582('who', 'Alex');\n"
            + "  bridge(e).sendToBrowser('nbt', t); bridge(e).sendToBrowser('json', '{\"k\":true}'); bridge(e).sendToClient('chan', t); }\n"
            + "function closeGui(e) { bridge(e).closeHtmlGui(); bridge(e).sendToBrowser('json', '{}'); }\n"
            + "function keys(e) { var b = bridge(e); say('held ' + b.isKeyHeld(87) + ' gui ' + b.isInGui() + ' typing ' + b.isTyping()\n"
            + "  + ' screen ' + b.getOpenScreen()); }\n";

    @TempDir
    Path dir;

    @BeforeEach
    void world() throws Exception {
        Host.playerScript(dir, "w", SCRIPT);
        // The title of each page is what "look" reports as drawn, for example Page: "Page" and
        // Overlays drawn: "Hud".
        Host.scriptFile(dir, "w", "ui/page.html", "<html><head><title>Page</title></head><body></body></html>");
        Host.scriptFile(dir, "w", "ui/hud.html", "<html><head><title>Hud</title></head><body></body></html>");
    }

    @Test
    void htmlGuiOpensWithBridgeAndSendsEventsToScript() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        // The JSON passed to openHtmlGui is injected into the page as window.cnpc.initData.
        String open = game.run("script gui") + game.run("tick 2");
        assertTrue(open.contains("window.cnpc.initData = {\"n\":1};"), open);
        assertTrue(game.run("look").contains("Page: \"Page\" drawn"));
        // Escape (key 256) is ignored here because gui() made the screen not escapable.
        game.run("key 256");
        game.run("tick");
        assertTrue(game.run("look").contains("Screen: BrowserGuiScreen"), "not escapable");
        // A page event's n becomes e.eventName, and its d is passed on as e.eventData JSON.
        String event = game.run("page {\"ev\":[{\"n\":\"clicked\",\"d\":{\"a\":2}}]}") + game.run("tick 2");
        assertTrue(event.contains("script: event clicked {\"a\":2}"), event);
        // A close from the page side fires the reserved __guiClosed event with empty data.
        String closed = game.run("page {\"cl\":true}") + game.run("tick 2");
        assertTrue(closed.contains("script: event __guiClosed {}"), closed);
        assertTrue(game.run("look").contains("Screen: none"));
    }

    @Test
    void overlaysOpenUpdateHideShowInteractAndClose() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        game.run("script ov");
        game.run("script ovKeep");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Overlays drawn: \"Hud\", \"Hud\""));
        // Two updates before the next tick reach the client as one overlayUpdate. split with limit
        // -1 counts occurrences, so length − 1 is the count.
        String updates = game.run("script upd") + game.run("script upd") + game.run("tick 2");
        assertEquals(1, updates.split("overlayUpdate", -1).length - 1, updates);
        // Hiding 'hud' leaves only 'keep' drawn, and the trailing newline proves there is no
        // second entry.
        game.run("script hideOv");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Overlays drawn: \"Hud\"\n"));
        game.run("script showOv");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Overlays drawn: \"Hud\", \"Hud\""));
        assertTrue(game.run("script hasOv").contains("has true"));

        // '@hud' routes the page message to that overlay, and the event data gains __overlayName
        // even when the event carries no data.
        String event = game.run("page @hud {\"ev\":[{\"n\":\"ping\"}]}") + game.run("tick 2");
        assertTrue(event.contains("script: event ping {\"__overlayName\":\"hud\"}"), event);
        game.run("script interact");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Screen: OverlayInteractionScreen"));
        // Input on the interaction screen is forwarded to the overlay page. The click at 10,10
        // arrives as a press at 20,20, and key 65 arrives both as a raw press and as a keyAction
        // event.
        String input = game.run("click 10 10") + game.run("key 65");
        assertTrue(input.contains("mouse press 0 at 20,20") && input.contains("key press 65"), input);
        assertTrue(input.contains("_dispatchEvent('keyAction',{\"action\":\"pressed\",\"keyCode\":65,\"key\":"), input);
        game.run("key 256");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Screen: none"));

        // Interaction is switched on twice before the overlay closes. The final Escape checks that
        // no screen is left behind once 'hud' is gone.
        game.run("script interact");
        game.run("script interact");
        game.run("tick 2");
        game.run("script closeOv");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Overlays drawn: \"Hud\"\n"));
        assertTrue(game.run("script hasOv").contains("has false"));
        game.run("key 256");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Screen: none"), "ESC once the overlay is gone");
    }

    @Test
    void hudElementsHideAndShow() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        game.run("script hideHotbar");
        game.run("tick 2");
        // "look" lists the visible HUD elements. With the hotbar hidden the list starts at
        // experience, and showing it puts hotbar back first.
        assertTrue(game.run("look").contains("HUD: experience, health"));
        game.run("script showHotbar");
        game.run("tick 2");
        assertTrue(game.run("look").contains("HUD: hotbar, experience"));
        game.run("script hideAll");
        game.run("tick 2");
        assertTrue(game.run("look").contains("HUD: none"));
    }

    @Test
    void registeredCommandFiresCustomCommand() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        // The definition limits n to 1..3. So 2 reaches customCommand as argsJson {"n":2}, and 4
        // is rejected before the script runs.
        assertTrue(game.run("script register").contains("registered true"));
        assertTrue(game.run("/boom 2").contains("script: boom {\"n\":2}"));
        assertTrue(game.run("/boom 4").contains("Integer must not be more than 3"));
        // Rejoining starts a new server session, which drops commands registered at runtime until
        // the script registers them again.
        game.run("play w");
        assertTrue(game.run("/boom 2").contains("Unknown or incomplete command"), "a session's command ends with its server");
        assertTrue(game.run("script register").contains("registered true"));
        assertTrue(game.run("/boom 1").contains("script: boom {\"n\":1}"));
    }

    @Test
    void entityIdAndNbtOfWrapper() throws Exception {
        // entityId matches the id read from the underlying entity. entityNbt prints the player's
        // data, here starting with Pos 0.5, 64, 0.5.
        String out = Host.inWorld(dir, "w").run("script ids");
        assertTrue(out.contains("script: id true nbt {Pos:[0.5d,64.0d,0.5d]") && out.contains("id:\"minecraft:player\""), out);
    }

    @Test
    void clientBridgeQueriesMessagesAndKeyState() throws Exception {
        // options.txt seeds what the queries report: fov 0.5 comes back as 90, along with maxFps
        // 144 and music 0.25. c.js defines chan, the target of sendToClient('chan', ...).
        Host.write(dir.resolve("options.txt"), "fov:0.5\nmaxFps:144\nsoundCategory_music:0.25\n");
        Host.write(dir.resolve("config/quavelio/scripts/client/c.js"), "function chan(json) { log.info('chan ' + json); }");
        GameSession game = Host.inWorld(dir, "w");
        // Every query answers through its callback after a client round trip, so three ticks run
        // before all five answers are checked.
        String answers = game.run("script query") + game.run("tick 3");
        for (String line : new String[]{"video 90 144", "keys W", "sound 0.25", "state none 427", "packs vanilla"}) {
            assertTrue(answers.contains("script: " + line), answers);
        }
        game.run("script gui");
        game.run("tick 2");
        // sendToBrowser turns the compound tag into the same JSON object that the string form
        // gives. sendToClient hands that object to the client script's chan, which logs with the
        // [ClientScript] prefix.
        String sent = game.run("script send") + game.run("tick 3");
        assertTrue(sent.contains("_dispatchEvent('nbt',{\"n\":3,\"who\":\"Alex\"})") && sent.contains("_dispatchEvent('json',{\"k\":true})"), sent);
        assertTrue(sent.contains("[ClientScript] chan {\"n\":3,\"who\":\"Alex\"}"), sent);

        // Key 87 is held for ten ticks while the HTML screen is open, so the key, GUI and screen
        // checks all see the browser screen.
        game.run("key 87");
        game.run("tick 10");
        assertTrue(game.run("script keys").contains("held true gui true typing false screen BrowserGuiScreen"));
        // A sendToBrowser right after closeHtmlGui must not keep the page alive: the browser
        // closes and the script still gets __guiClosed.
        String closed = game.run("script closeGui") + game.run("tick 3");
        assertTrue(closed.contains("Browser closed") && closed.contains("script: event __guiClosed"), closed);
        assertTrue(game.run("look").contains("Screen: none"));
        // After 87 is released, keys 84 then 65 open another screen in which typing is reported.
        // isInGui stays true there, and getOpenScreen gives class_408.
        game.run("key 87 release");
        game.run("key 84");
        game.run("key 65");
        game.run("tick");
        assertTrue(game.run("script keys").contains("held false gui true typing true screen class_408"));
        // Escape leaves that screen, so the next gui call starts from no screen.
        game.run("key 256");
        game.run("script gui");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Page: \"Page\" drawn"), "a page opened afterwards");
        // An open that is immediately replaced and closed within the same tick must still end with
        // no screen.
        game.run("script gui");
        game.run("script closeGui");
        game.run("tick 3");
        assertTrue(game.run("look").contains("Screen: none"), "a close right after a replacing open");
    }
}
