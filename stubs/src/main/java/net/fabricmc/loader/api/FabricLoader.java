// Stand-in for Fabric Loader's FabricLoader; not the real class.
// The game folder is set by the stand-in host; the config folder is <game dir>/config.
package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("run");

    public static FabricLoader getInstance() { return INSTANCE; }

    public void setGameDir(Path gameDir) { this.gameDir = gameDir.toAbsolutePath().normalize(); }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public EnvType getEnvironmentType() { return EnvType.CLIENT; }
}
