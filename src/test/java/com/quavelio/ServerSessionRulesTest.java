/*
 * Checks server rules through real sessions. The cases cover which HTML paths openHtmlGui accepts
 * and how command definitions parse and persist. They also cover how commandsSyncMode brings
 * template commands and global scripts into a world, and how config files recover from partial or
 * broken JSON. The last two cover how the cutscene editor treats bad events and the overlay cap.
 * Each test lays out files with Host before the join that reads them, then checks saved files or
 * game output.
 */
package com.quavelio;

import net.fabricmc.loader.launch.GameSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rules the server-side jobs rest on, exercised as players and scripts meet them. */
class ServerSessionRulesTest {
    @TempDir
    Path dir;

    @Test
    void htmlPathsStayInScriptsFolderAndFallBackToModAssets() throws Exception {
        // The hooks try a parent-relative path, an absolute path outside the scripts folder, a
        // missing file and a name only the mod itself provides. The first three must all print the
        // same not-found-or-blocked message.
        Host.playerScript(dir, "w", "function open(e, path) { cnpcext.openHtmlGui(e, path, 0, 0, '{}'); }\n"
                + "function up(e) { open(e, '../secret.html'); }\n"
                + "function abs(e) { open(e, '" + dir.resolve("secret.html").toAbsolutePath() + "'); }\n"
                + "function missing(e) { open(e, 'nope.html'); }\n"
                + "function builtin(e) { open(e, 'cutscene_editor.html'); }\n");
        Host.write(dir.resolve("secret.html"), "<title>Secret</title>");
        GameSession game = Host.inWorld(dir, "w");
        for (String hook : new String[]{"up", "abs", "missing"}) {
            String out = game.run("script " + hook) + game.run("tick 2");
            assertTrue(out.contains("HTML file not found or blocked"), hook);
        }
        game.run("script builtin");
        game.run("tick 2");
        // With no file of that name in the scripts folder, the mod's own editor page is served.
        assertTrue(game.run("look").contains("Page: \"Cutscene Editor\""));
        // Once a world file of the same name exists, it wins over the built-in page. Escape closes
        // the first page before the reopen.
        Host.scriptFile(dir, "w", "cutscene_editor.html", "<title>Mine</title>");
        game.run("key 256");
        game.run("script builtin");
        game.run("tick 3");
        assertTrue(game.run("look").contains("Page: \"Mine\""));
    }

    @Test
    void argumentDefinitionsAndNamesParse() throws Exception {
        Host.playerScript(dir, "w", "function customCommand(e) { say(e.argsJson); }");
        GameSession game = Host.inWorld(dir, "w");
        // Tokens take the form type:name=suggestions. The type is lower-cased on save, and the
        // saved file must hold a suggestions list with one empty string.
        game.run("/cnpcext command create Cmd_1 INTEGER:n=a-b string:s= boolean:flag stray");
        String saved = Files.readString(Host.world(dir, "w").resolve("customnpcs/quavelio/commands.json"));
        assertTrue(saved.contains("\"type\": \"integer\",\n        \"name\": \"n\"\n") && saved.contains("\"suggestions\": [\n          \"\"\n"), saved);
        // Given arguments appear in argsJson by name; with none given, the object is empty.
        assertTrue(game.run("/Cmd_1 -5 x yes").contains("script: {\"n\":-5,\"s\":\"x\",\"flag\":\"yes\"}"));
        assertTrue(game.run("/Cmd_1").contains("script: {}"));
        // The hyphen makes the name invalid, so creation fails, while Cmd_1 with a capital, an
        // underscore and a digit was accepted.
        assertTrue(game.run("/cnpcext command create heal-me").contains("Failed to create command /heal-me"));
    }

    @Test
    void runtimeCommandsAreNotSavedPersistentOnesAre() throws Exception {
        Host.playerScript(dir, "w", "function customCommand(e) { say('ran ' + e.command); }\n"
                + "function reg(e) { cnpcext.registerCommand('tmp', '{}'); cnpcext.registerCommand('keep', '{}'); }\n");
        GameSession game = Host.inWorld(dir, "w");
        game.run("/cnpcext command create keep");
        game.run("script reg");
        assertTrue(game.run("/tmp").contains("ran tmp"));
        assertTrue(game.run("/keep").contains("ran keep"));
        // registerCommand works at once but is not written to commands.json; only 'command create'
        // persists. So after a quit and a fresh start 'keep' returns and 'tmp' is gone.
        assertFalse(Files.readString(Host.world(dir, "w").resolve("customnpcs/quavelio/commands.json")).contains("tmp"));
        game.run("quit");
        GameSession restarted = Host.inWorld(dir, "w");
        assertTrue(restarted.run("/keep").contains("ran keep"));
        assertTrue(restarted.run("/tmp").contains("Unknown or incomplete command"));
    }

    /**
     * Builds a separate game root per mode. It holds a template with commands a and b, global
     * scripts a.js and b.js, and a world whose player scripts already list a.js and mine.js. No
     * quavelio_initialized flag is written, so the join applies global content. Afterwards a.js
     * must be listed exactly once, b.js added and mine.js kept. Returns the world's commands.json
     * text for the mode checks.
     */
    private String preload(String mode, String worldCommands) throws Exception {
        Path root = dir.resolve(mode);
        Host.write(root.resolve("config/quavelio-common.json"), "{\"commandsSyncMode\":\"" + mode + "\"}");
        Host.write(root.resolve("config/quavelio/global_cnpc/quavelio/commands.json"), "{\"a\":{\"permission\":0},\"b\":{}}");
        Host.write(root.resolve("config/quavelio/global_scripts/a.js"), "");
        Host.write(root.resolve("config/quavelio/global_scripts/b.js"), "");
        Host.write(Host.world(root, "w").resolve("customnpcs/quavelio/commands.json"), worldCommands);
        Host.write(Host.world(root, "w").resolve("customnpcs/scripts/player_scripts.json"),
                "{\"Scripts\":[{\"Script\":\"\",\"ScriptList\":[{\"Line\":\"a.js\"},{\"Line\":\"mine.js\"}]}]}");
        Host.write(Host.world(root, "w").resolve("customnpcs/scripts/ecmascript/mine.js"), "");
        Host.inWorld(root, "w");
        String scripts = Files.readString(Host.world(root, "w").resolve("customnpcs/scripts/player_scripts.json"));
        assertEquals(1, scripts.split("\"a.js\"", -1).length - 1, scripts);
        assertTrue(scripts.contains("\"b.js\"") && scripts.contains("mine.js"), scripts);
        return Files.readString(Host.world(root, "w").resolve("customnpcs/quavelio/commands.json"));
    }

    @Test
    void commandTemplateMergesOverwritesOrStaysAndPlayerScriptsMerge() throws Exception {
        // merge keeps the world's permission 2 for a and adds b from the template.
        String merged = preload("merge", "{\"a\":{\"permission\":2}}");
        assertTrue(merged.contains("\"permission\": 2") && merged.contains("\"b\""), merged);
        // overwrite replaces the file with the exact template text; false leaves the world's file
        // untouched.
        assertEquals("{\"a\":{\"permission\":0},\"b\":{}}", preload("overwrite", "{\"a\":{\"permission\":2}}"));
        assertEquals("{\"a\":{\"permission\":2}}", preload("false", "{\"a\":{\"permission\":2}}"));
    }

    @Test
    void configFilesGoodPartialAndBroken() throws Exception {
        // A common config that names one key keeps the defaults for the rest, shown as scripts ON
        // and overwrite NO.
        Host.write(dir.resolve("config/quavelio-common.json"), "{\"enableGlobalNpcData\":false}");
        Host.write(dir.resolve("config/quavelio-client.json"), "{\"skipMenuMode\": \"server\", \"skipMenuTarget\": {}}");
        GameSession game = Host.inWorld(dir, "w");
        assertTrue(game.run("/cnpcext status").contains("Config: scripts=ON, npcData=OFF, overwrite=NO"));
        // skipMenuTarget has the wrong type, an object. The file is rewritten with an empty string
        // in its place, and the valid skipMenuMode is kept.
        String client = Files.readString(dir.resolve("config/quavelio-client.json"));
        assertTrue(client.contains("\"skipMenuMode\": \"server\"") && client.contains("\"skipMenuTarget\": \"\""), client);

        // Unparseable JSON is replaced by a default file, with commandsSyncMode merge, by the next
        // start alone.
        Host.write(dir.resolve("config/quavelio-common.json"), "not json");
        Host.start(dir);
        assertTrue(Files.readString(dir.resolve("config/quavelio-common.json")).contains("\"commandsSyncMode\": \"merge\""));
    }

    @Test
    void editorIgnoresBadIndicesBadJsonAndBadNames() throws Exception {
        Host.cutscene(dir, "w", "c", "{\"keyframes\":[{\"x\":1},{\"x\":2}]}");
        GameSession game = Host.inWorld(dir, "w");
        game.run("/cnpcext cutscene edit c");
        game.run("tick 2");
        // One batch holds only invalid events: indices 5, 2 and −1 are out of range for two
        // keyframes, the update data is not an object, and one name contains a hyphen. A save
        // follows. No event may change a keyframe, and the save still writes both in their first
        // order, with x as a decimal.
        String out = game.run("page {\"ev\":[{\"n\":\"cs_deleteKeyframe\",\"d\":{\"index\":5}},{\"n\":\"cs_moveKeyframe\",\"d\":{\"from\":0,\"to\":2}},"
                + "{\"n\":\"cs_setCurrentPos\",\"d\":{\"index\":-1}},{\"n\":\"cs_updateKeyframe\",\"d\":\"nope\"},"
                + "{\"n\":\"bad-name\"},{\"n\":\"cs_save\"}]}") + game.run("tick 3");
        assertFalse(out.contains("keyframeUpdated"), out);
        assertTrue(out.contains("saved! (2 keyframes)"), out);
        String saved = Files.readString(Host.world(dir, "w").resolve("quavelio/cutscenes/c.json"));
        assertTrue(saved.indexOf("\"x\": 1.0") < saved.indexOf("\"x\": 2.0"), saved);
    }

    @Test
    void overlaysAreCappedAtEightAndReplacedByName() throws Exception {
        Host.playerScript(dir, "w", "function many(e) { for (var i = 1; i <= 9; i++) cnpcext.openOverlay(e, 'o' + i, 'o.html', 0, 0, 10, 10, '{}'); }\n"
                + "function again(e) { cnpcext.openOverlay(e, 'o1', 'o.html', 0, 0, 10, 10, '{\"v\":2}'); }\n");
        Host.scriptFile(dir, "w", "o.html", "<title>O</title>");
        GameSession game = Host.inWorld(dir, "w");
        String many = game.run("script many") + game.run("tick 2") + game.run("look");
        // Nine opens hit the cap of eight. The ninth is refused with a message, and only eight
        // browsers load.
        assertTrue(many.contains("Max overlays (8) reached, cannot open 'o9'"), many);
        assertEquals(8, many.split("Browser loads", -1).length - 1);
        // Reopening the name o1 closes the old browser and loads a new one with the new init data,
        // so the drawn count stays at eight.
        String again = game.run("script again") + game.run("tick 2");
        assertTrue(again.contains("Browser closed: O") && again.contains("window.cnpc.initData = {\"v\":2}"), again);
        assertEquals(8, game.run("look").split("\"O\"", -1).length - 1);
    }
}
