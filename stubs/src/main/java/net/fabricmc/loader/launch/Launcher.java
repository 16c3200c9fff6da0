// Stand-in for Fabric Loader and the game (not the real ones): the host that starts QuaveLio as
// Fabric does and reads a player's actions from standard input. Usage: Launcher [game dir, default run/]
package net.fabricmc.loader.launch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Launcher {

    public static void main(String[] args) throws Exception {
        GameSession game = start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (game.isRunning() && (line = in.readLine()) != null) game.run(line);
        System.exit(0);
    }

    /** Starts a game in the folder: a fresh class loader for the game's classes, the mod loaded as Fabric does. */
    public static synchronized GameSession start(Path gameDir) throws Exception {
        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader(), StandInMixinService.bootstrap());
        Thread.currentThread().setContextClassLoader(loader);
        return (GameSession) loader.loadClass("net.fabricmc.loader.impl.StandInGame").getConstructor(Path.class).newInstance(gameDir);
    }
}
