package com.quavelio;

import net.fabricmc.loader.launch.GameSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandJobsTest {
    @TempDir
    Path dir;

    @Test
    void helpAndVersion() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        assertTrue(game.run("/cnpcext").contains("/cnpcext cutscene create|edit|delete|list|play|stop"));
        assertTrue(game.run("/cnpcext version").contains("QuaveLio v1.1.0 -- MC 1.21.1 Fabric"));
    }

    @Test
    void secondGameInSameProcessStartsAfresh() throws Exception {
        GameSession first = Host.inWorld(dir.resolve("a"), "w");
        GameSession second = Host.inWorld(dir.resolve("b"), "w");
        assertTrue(second.run("/cnpcext version").contains("v1.1.0"));
        assertTrue(first.run("/cnpcext version").contains("v1.1.0"));
    }
}
