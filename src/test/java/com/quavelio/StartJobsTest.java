/*
 * Covers startup and join behaviour. On first launch the mod writes default config files and
 * creates the global folders. The first time a world is played, global scripts, NPC data and
 * command templates are copied into it and the world is flagged; a world that already carries a
 * flag is left as it is. A join also reports the scripts folder served to the client.
 */
package com.quavelio;

import net.fabricmc.loader.launch.GameSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 12-14: first start, server start on a new world, join. */
class StartJobsTest {
    @TempDir
    Path dir;

    @Test
    void firstStartWritesConfigsAndNextStartReadsEdits() throws Exception {
        // A start and quit with no config writes both files with defaults and creates each global
        // folder.
        Host.start(dir).run("quit");
        Path common = dir.resolve("config/quavelio-common.json");
        assertTrue(Files.readString(common).contains("\"enableGlobalScripts\": true"));
        assertTrue(Files.readString(dir.resolve("config/quavelio-client.json")).contains("\"skipMenuMode\": \"disabled\""));
        for (String folder : new String[]{"global_scripts", "global_cnpc/clones", "global_cnpc/dialogs",
                "global_cnpc/linkednpcs", "global_cnpc/quests", "global_cnpc/quavelio"}) {
            assertTrue(Files.isDirectory(dir.resolve("config/quavelio").resolve(folder)), folder);
        }
        // Edits are read on the next start. npcData is not set here, so it stays at its default
        // ON.
        Files.writeString(common, "{\"enableGlobalScripts\": false, \"overwriteExisting\": true}");
        assertTrue(Host.inWorld(dir, "w").run("/cnpcext status").contains("Config: scripts=OFF, npcData=ON, overwrite=YES"));
    }

    @Test
    void newWorldGetsGlobalContentOnceFlaggedWorldIsLeftAlone() throws Exception {
        Path config = dir.resolve("config/quavelio");
        Host.write(config.resolve("global_scripts/a.js"), "function a() {}");
        Host.write(config.resolve("global_scripts/b.html"), "<html></html>");
        Host.write(config.resolve("global_cnpc/quests/main/1.json"), "{}");
        Host.write(config.resolve("global_cnpc/quavelio/commands.json"), "{\"hi\":{\"permission\":0}}");
        // A flag from an older version still marks 'old' as initialized.
        Host.write(Host.world(dir, "old").resolve("quavelio_initialized"), "version=1.0.0\n");

        GameSession game = Host.inWorld(dir, "w");
        Path world = Host.world(dir, "w");
        assertTrue(Files.exists(world.resolve("customnpcs/scripts/ecmascript/a.js")));
        assertTrue(Files.exists(world.resolve("customnpcs/scripts/ecmascript/b.html")));
        String playerScripts = Files.readString(world.resolve("customnpcs/scripts/player_scripts.json"));
        // Both files are copied, but only the .js file is added to the player script list; the
        // .html file is not.
        assertTrue(playerScripts.contains("\"Line\": \"a.js\"") && !playerScripts.contains("b.html"), playerScripts);
        assertTrue(Files.exists(world.resolve("customnpcs/quests/main/1.json")));
        assertTrue(Files.readString(world.resolve("customnpcs/quavelio/commands.json")).contains("\"hi\""));
        // Commands copied in during this join are already registered in the same session.
        assertFalse(game.run("/hi").contains("Unknown or incomplete command"), "template commands work in the first session");
        assertTrue(Files.readString(world.resolve("quavelio_initialized")).startsWith("version=1.1.0"));

        game.run("play old");
        // Joining the flagged world copies nothing, so no customnpcs folder appears.
        assertFalse(Files.exists(Host.world(dir, "old").resolve("customnpcs")));
    }

    @Test
    void joinSyncsScriptsFolderToClient() throws Exception {
        GameSession game = Host.start(dir);
        String join = game.run("play w") + game.run("tick");
        // The served path is the world's ecmascript folder in absolute, normalized form.
        assertTrue(join.contains("cnpc:// scheme serving from: "
                + Host.world(dir, "w").toAbsolutePath().normalize().resolve("customnpcs/scripts/ecmascript")), join);
    }
}
