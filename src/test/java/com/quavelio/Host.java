package com.quavelio;

import com.google.gson.Gson;
import net.fabricmc.loader.launch.GameSession;
import net.fabricmc.loader.launch.Launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the stand-in host the way its launcher does: each game gets its own class loader, so the
 * mod starts afresh with its mixins applied. Files are laid out as a player or server owner would.
 */
final class Host {
    /** Player-script helper: prints a line to the game's output. */
    static final String SAY = "function say(s) { java.lang.System.out.println('script: ' + s); }\n";

    private Host() {}

    static GameSession start(Path gameDir) throws Exception {
        return Launcher.start(gameDir);
    }

    /** A started game with the player in the given world, one tick after joining. */
    static GameSession inWorld(Path gameDir, String world) throws Exception {
        GameSession game = start(gameDir);
        game.run("play " + world);
        game.run("tick");
        return game;
    }

    static Path write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    static Path world(Path gameDir, String world) {
        return gameDir.resolve("saves").resolve(world);
    }

    /** The world's player scripts: one tab holding the code (with say(s) defined). */
    static void playerScript(Path gameDir, String world, String code) throws IOException {
        String json = "{\"Scripts\":[{\"Script\":" + new Gson().toJson(SAY + code) + ",\"ScriptList\":[]}]}";
        write(world(gameDir, world).resolve("customnpcs/scripts/player_scripts.json"), json);
        // A flagged world keeps these scripts as they are.
        write(world(gameDir, world).resolve("quavelio_initialized"), "version=1.1.0\n");
    }

    /** A file in the world's scripts folder (the root of cnpc:// and openHtmlGui). */
    static void scriptFile(Path gameDir, String world, String path, String content) throws IOException {
        write(world(gameDir, world).resolve("customnpcs/scripts/ecmascript").resolve(path), content);
    }

    static void cutscene(Path gameDir, String world, String name, String json) throws IOException {
        write(world(gameDir, world).resolve("quavelio/cutscenes").resolve(name + ".json"), json);
    }
}
