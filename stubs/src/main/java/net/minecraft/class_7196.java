// Stand-in for Minecraft's IntegratedServerLoader (intermediary class_7196); not the real class.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the integrated server on a saved world and joins it; a missing world cancels. */
public class class_7196 {
    private final class_310 client;

    public class_7196(class_310 client) { this.client = client; }

    public void method_57784(String levelName, Runnable onCancel) {
        Path world = client.method_1586().getSavesDirectory().resolve(levelName);
        if (!Files.isDirectory(world)) {
            onCancel.run();
            return;
        }
        client.joinWorld(new MinecraftServer(world));
    }
}
