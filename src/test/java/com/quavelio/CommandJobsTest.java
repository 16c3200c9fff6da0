/*
 * Checks the /cnpcext chat commands in a running world: help and version text, the status report,
 * syncing global scripts into the world, and creating, running, listing and deleting script
 * commands. Each test starts a game on a fresh temporary folder through Host and matches
 * substrings of command output or of files the commands write.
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

/** Jobs 1-5: the /cnpcext commands typed in chat. */
class CommandJobsTest {
    @TempDir
    Path dir;

    @Test
    void helpAndVersion() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        assertTrue(game.run("/cnpcext").contains("/cnpcext cutscene create|edit|delete|list|play|stop - Cutscenes"));
        assertTrue(game.run("/cnpcext version").contains("QuaveLio v1.1.0 -- MC 1.21.1 Fabric"));
    }

    @Test
    void statusShowsFlagScriptsDataAndSwitches() throws Exception {
        // One .js file in global_scripts and one file under global_cnpc give the status counts of
        // 1 checked below.
        Host.write(dir.resolve("config/quavelio/global_scripts/a.js"), "");
        Host.write(dir.resolve("config/quavelio/global_cnpc/quests/q.json"), "{}");
        GameSession game = Host.inWorld(dir, "w");
        String status = game.run("/cnpcext status");
        assertTrue(status.contains("World initialized: Yes"), status);
        assertTrue(status.contains("version=1.1.0"), status);
        assertTrue(status.contains("Global scripts: 1 .js files"), status);
        assertTrue(status.contains("Global NPC data: 1 files"), status);
        assertTrue(status.contains("Config: scripts=ON, npcData=ON, overwrite=NO"), status);
    }

    @Test
    void syncCopiesNewFilesAndForceOverwrites() throws Exception {
        // a.js exists before the world starts and is copied in as "// v1"; after start it changes
        // to "// v2" and b.js is added.
        Path global = Host.write(dir.resolve("config/quavelio/global_scripts/a.js"), "// v1");
        GameSession game = Host.inWorld(dir, "w");
        Path copy = Host.world(dir, "w").resolve("customnpcs/scripts/ecmascript/a.js");
        Files.writeString(global, "// v2");
        Host.write(dir.resolve("config/quavelio/global_scripts/b.js"), "// b");

        // A plain sync copies only the new b.js and leaves the world's a.js at "// v1"; force
        // copies both, overwrites a.js and writes resynced=true into quavelio_initialized.
        assertTrue(game.run("/cnpcext sync").contains("Sync complete: 1 scripts, 0 NPC data files"));
        assertEquals("// v1", Files.readString(copy));
        String forced = game.run("/cnpcext sync force");
        assertTrue(forced.contains("Sync complete: 2 scripts"), forced);
        assertEquals("// v2", Files.readString(copy));
        assertTrue(Files.readString(Host.world(dir, "w").resolve("quavelio_initialized")).contains("resynced=true"));
    }

    @Test
    void createdCommandRunsScriptAndSurvivesRestart() throws Exception {
        Host.playerScript(dir, "w", "function customCommand(e) { say(e.command + ' ' + e.argsJson); }");
        GameSession game = Host.inWorld(dir, "w");
        // Each argument is type:name, with an optional range or choice list after =; the script
        // receives the parsed values as a JSON object keyed by those names.
        String created = game.run("/cnpcext command create greet integer:count=1-64 string:mode=fast,slow player:who");
        assertTrue(created.contains("Created command: /greet"), created);
        assertTrue(game.run("/greet 5 fast Player").contains("script: greet {\"count\":5,\"mode\":\"fast\",\"who\":\"Player\"}"));
        // 65 is above the 1-64 range, so the command is rejected before the script runs.
        assertTrue(game.run("/greet 65").contains("Integer must not be more than 64"));
        assertTrue(game.run("/cnpcext command create greet").contains("Command /greet already exists!"));
        // A name starting with a digit cannot be created.
        assertTrue(game.run("/cnpcext command create 2bad").contains("Failed to create command /2bad"));
        assertTrue(Files.readString(Host.world(dir, "w").resolve("customnpcs/quavelio/commands.json")).contains("\"max\": 64"));
        // "play w" restarts the same world in one game; /greet comes back from commands.json, and
        // arguments left out are absent from the JSON.
        game.run("play w");
        assertTrue(game.run("/greet 3").contains("script: greet {\"count\":3}"), "the world's next server start in one game");
        // Another world has its own commands.json, so /greet is unknown there and creating wave
        // there does not copy greet into its file.
        game.run("play other");
        assertFalse(game.run("/cnpcext commands").contains("/greet"));
        assertTrue(game.run("/greet 3").contains("Unknown or incomplete command"));
        game.run("/cnpcext command create wave");
        assertFalse(Files.readString(Host.world(dir, "other").resolve("customnpcs/quavelio/commands.json")).contains("greet"));
        game.run("quit");

        // A new game on the same folder still runs /greet, read back from the saved file.
        GameSession restarted = Host.inWorld(dir, "w");
        assertTrue(restarted.run("/greet 2").contains("script: greet {\"count\":2}"));
    }

    @Test
    void deleteAndListCommands() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        game.run("/cnpcext command create wave");
        assertTrue(game.run("/cnpcext commands").contains("/wave"));
        assertTrue(game.run("/cnpcext command delete wave").contains("Deleted command: /wave"));
        assertTrue(game.run("/wave").contains("Unknown or incomplete command"));
        assertTrue(game.run("/cnpcext command list").contains("No script commands registered"));
        assertTrue(game.run("/cnpcext command delete wave").contains("Command /wave not found"));
        // Deleting also removes the command from commands.json.
        assertFalse(Files.readString(Host.world(dir, "w").resolve("customnpcs/quavelio/commands.json")).contains("wave"));
    }
}
