package com.quavelio;

import net.fabricmc.loader.launch.GameSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 22-27: client scripts, cnpc://, skip menu, quit on disconnect, MCEF, HTML screen input. */
class ClientJobsTest {
    /**
     * A player script whose gui function opens ui/page.html; tests using it also write that file
     * and call "script gui" to open the page.
     */
    static final String PAGE_SCRIPT = "function gui(e) { cnpcext.openHtmlGui(e, 'ui/page.html', 0, 0, '{}'); }\n";

    /**
     * JUnit supplies a new empty folder per test, so files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void clientScriptsGetTicksKeysAndClientApi() throws Exception {
        // clientTick counts ticks so the press handler can show ticks ran before the key; pressing
        // key 79 opens the page with {a: 1} as its init data.
        Host.write(dir.resolve("config/quavelio/scripts/client/c.js"), "var ticks = 0;\n"
                + "function clientTick() { ticks++; }\n"
                + "function clientKeyPressed(e) { log.info('pressed ' + e.key + ' ctrl ' + e.isCtrlPressed + ' ticked ' + (ticks > 0)"
                + " + ' fov ' + client.getVideoSettings().get('fov') + ' width ' + client.getScreenSize().get('width'));"
                + " if (e.key == 79) client.openHtmlGui('ui/page.html', {a: 1}); }\n"
                + "function clientKeyHeld(e) { log.info('held ' + e.key + ' ' + e.holdDuration + ' ' + client.getKeyHoldDuration(e.key)"
                + " + ' ' + client.isKeyHeld(e.key)); }\n"
                + "function clientKeyReleased(e) { log.info('released ' + e.key); }\n");
        Host.scriptFile(dir, "w", "ui/page.html", "<html><head><title>Page</title></head></html>");
        GameSession game = Host.inWorld(dir, "w");
        // The 2 after press is the modifier mask, and GLFW's control bit is 2, so the handler must
        // report ctrl true; after ten ticks held, the repeat reports a hold of 10 from both the
        // event and getKeyHoldDuration.
        String keys = game.run("key 87 press 2") + game.run("tick 10") + game.run("key 87 repeat");
        assertTrue(keys.contains("pressed 87 ctrl true ticked true fov 70 width 427"), keys);
        assertTrue(keys.contains("held 87 10 10 true") && !keys.contains("released"), keys);
        String released = game.run("key 87 release") + game.run("tick 3");
        // Splitting with limit -1 yields one more piece than there are matches, so subtracting one
        // counts them; exactly one means the release fired once and not again over the following
        // ticks.
        assertEquals(1, released.split("released 87", -1).length - 1, released);
        String open = game.run("key 79") + game.run("tick 2") + game.run("look");
        // The init object must reach the page as JSON text and the page's title must be drawn.
        assertTrue(open.contains("window.cnpc.initData = {\"a\":1};") && open.contains("Page: \"Page\" drawn"), open);
    }

    @Test
    void cnpcSchemeServesScriptsFolderOnly() throws Exception {
        Host.playerScript(dir, "w", PAGE_SCRIPT);
        Host.scriptFile(dir, "w", "ui/page.html", "<html></html>");
        Host.scriptFile(dir, "w", "ui/style.css", "body { }");
        GameSession game = Host.inWorld(dir, "w");
        game.run("script gui");
        game.run("tick 2");
        // "body { }" is 8 bytes, so the file is served whole with a CSS type.
        assertTrue(game.run("fetch cnpc://ui/style.css").contains("-> 200 text/css 8 bytes"));
        // A path climbing out with .. is refused even though quavelio_initialized sits in the
        // world folder, and a missing file inside it is refused too.
        assertTrue(game.run("fetch cnpc://../quavelio_initialized").contains("-> cancelled"));
        assertTrue(game.run("fetch cnpc://ui/missing.js").contains("-> cancelled"));
    }

    @Test
    void skipMenuEntersWorldOrServerOrStaysOnTitle() throws Exception {
        // An empty level.dat is all this world gets before skipMenuTarget names it.
        Host.write(Host.world(dir, "w").resolve("level.dat"), "");
        Host.write(dir.resolve("config/quavelio-client.json"), "{\"skipMenuMode\":\"singleplayer\",\"skipMenuTarget\":\"w\"}");
        GameSession game = Host.start(dir);
        assertTrue(game.run("tick 2").contains("[Client] Joined " + Host.world(dir, "w").toAbsolutePath()));

        Path server = dir.resolve("server");
        Host.write(server.resolve("config/quavelio-client.json"), "{\"skipMenuMode\":\"server\",\"skipMenuTarget\":\"play.example.com\"}");
        String connect = Host.start(server).run("tick 2");
        // The target carries no port, so the connection goes to 25565.
        assertTrue(connect.contains("Connecting to play.example.com:25565") && connect.contains("[Client] Joined"), connect);

        Path missing = dir.resolve("missing");
        Host.write(missing.resolve("config/quavelio-client.json"), "{\"skipMenuMode\":\"singleplayer\",\"skipMenuTarget\":\"nope\"}");
        // A singleplayer target naming no world leaves the client on class_442 without joining.
        GameSession title = Host.start(missing);
        assertFalse(title.run("tick 3").contains("Joined"));
        assertTrue(title.run("look").contains("Screen: class_442"));
    }

    @Test
    void pauseMenuSaveAndQuitClosesGame() throws Exception {
        Host.write(Host.world(dir, "w").resolve("level.dat"), "");
        Host.write(dir.resolve("config/quavelio-client.json"),
                "{\"skipMenuMode\":\"singleplayer\",\"skipMenuTarget\":\"w\",\"quitOnDisconnect\":true}");
        GameSession game = Host.start(dir);
        game.run("tick 2");
        // Key 256 brings up the menu whose Save and Quit button spans x 111 to 315 and y 164 to
        // 184; the click at 200,170 falls inside it.
        game.run("key 256");
        game.run("tick");
        assertTrue(game.run("look").contains("button [Save and Quit] at 111,164 204x20"));
        String quit = game.run("click 200 170");
        assertTrue(quit.contains("[Client] Disconnected") && quit.contains("Stopping the game"), quit);
        // With quitOnDisconnect set, leaving the world stops the whole game.
        assertFalse(game.isRunning());
    }

    @Test
    void mcefWarmsUpSkipsChecksumOfflineAndFollowsMaxFps() throws Exception {
        // The empty libjcef.so goes under the folder named for this machine's CPU: linux_arm64 on
        // aarch64, linux_amd64 otherwise.
        String platform = "linux_" + (System.getProperty("os.arch").contains("aarch64") ? "arm64" : "amd64");
        Host.write(dir.resolve("mcef-libraries").resolve(platform).resolve("libjcef.so"), "");
        Host.write(dir.resolve("options.txt"), "maxFps:300\n");
        Host.playerScript(dir, "w", PAGE_SCRIPT);
        Host.scriptFile(dir, "w", "ui/page.html", "<html></html>");
        GameSession game = Host.start(dir);
        assertTrue(game.startLog().contains("CEF pre-warmed in"), game.startLog());
        assertTrue(game.startLog().contains("Network unreachable, skipping MCEF checksum"), game.startLog());
        game.run("play w");
        game.run("tick");
        // options.txt asks for 300 frames per second, yet the browser must report 240.
        assertTrue((game.run("script gui") + game.run("tick 2")).contains("Browser frame rate 240"));

        // A second game folder with nothing cached must log that the checksum download failed.
        assertTrue(Host.start(dir.resolve("no-cache")).startLog().contains("Could not download the JCEF checksum"));
    }

    @Test
    void htmlScreenTakesMouseWheelKeysAndTextUntilEsc() throws Exception {
        Host.playerScript(dir, "w", PAGE_SCRIPT);
        Host.scriptFile(dir, "w", "ui/page.html", "<html></html>");
        GameSession game = Host.inWorld(dir, "w");
        game.run("script gui");
        game.run("tick 2");
        // The click at screen 100,50 must arrive at the page as 200,100, and each typed character
        // as its own key typed event.
        String input = game.run("click 100 50") + game.run("scroll 100 50 -1") + game.run("key 65") + game.run("type hi");
        for (String expected : new String[]{"mouse press 0 at 200,100", "mouse release 0 at 200,100",
                "mouse wheel -1.0 at 200,100", "key press 65", "key typed 'h'", "key typed 'i'"}) {
            assertTrue(input.contains("Page gets " + expected), input);
        }
        // Key 256 closes the browser, and two ticks later no screen is open.
        assertTrue(game.run("key 256").contains("Browser closed"));
        game.run("tick 2");
        assertTrue(game.run("look").contains("Screen: none"));
    }
}
