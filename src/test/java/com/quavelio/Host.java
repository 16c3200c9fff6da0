package com.quavelio;

import net.fabricmc.loader.launch.GameSession;
import net.fabricmc.loader.launch.Launcher;

import java.nio.file.Path;

/**
 * Starts the stand-in host the way its launcher does: each game gets its own class loader, so the
 * mod starts afresh with its mixins applied.
 */
final class Host {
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
}
