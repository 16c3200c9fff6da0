// Stand-in for Minecraft's MinecraftServer; not the real class.
// A server on one world folder: player list, command manager, a task queue run on its tick.
package net.minecraft.server;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_7157;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Starts a server on the world folder (made if missing): commands are registered, then SERVER_STARTED. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath().normalize();
        try {
            Files.createDirectories(this.worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157(),
                class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public Path method_27050(class_5218 savePath) { return worldDir.resolve(savePath.relativePath()).normalize(); }

    public class_3324 method_3760() { return playerManager; }

    public class_2170 method_3734() { return commandManager; }

    public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: the tasks queued before it, then END_SERVER_TICK. */
    public void tick() {
        List<Runnable> batch = new ArrayList<>(tasks);
        tasks.removeAll(batch);
        batch.forEach(Runnable::run);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** A player logs in: added to the list, then JOIN. */
    public void join(class_3222 player) {
        playerManager.method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), payload -> {}, this);
    }

    /** A player's connection ends: DISCONNECT while the player is still listed, then the player leaves. */
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this);
        playerManager.method_14571().remove(player);
    }
}
