// Stand-in for Fabric Loader and the game (not the real ones): one running game as the host drives it.
package net.fabricmc.loader.launch;

import java.nio.file.Path;

public interface GameSession {
    /** What the game printed while starting. */
    String startLog();

    /** Handles one input line as a player's action; returns what the game printed meanwhile. */
    String run(String line);

    boolean isRunning();

    Path gameDir();
}
