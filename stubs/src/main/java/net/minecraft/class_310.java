// Stand-in for Minecraft's MinecraftClient (intermediary class_310); not the real class.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The client: options, window, screens, input, a task queue run on its tick, and its in-process connection. */
public class class_310 {
    private static class_310 instance;

    public final class_315 field_1690;
    public class_746 field_1724;
    public class_437 field_1755;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public final class_757 gameRenderer = new class_757();
    public final class_329 inGameHud = new class_329();
    public final class_309 keyboard = new class_309();
    public final class_312 mouse = new class_312();
    private final Path gameDir;
    private final class_1041 window = new class_1041();
    private final class_3283 resourcePacks;
    private final class_32 levelStorage;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private MinecraftServer server;
    private class_634 networkHandler;
    private boolean running = true;

    private class_310(Path gameDir) {
        this.gameDir = gameDir;
        this.field_1690 = new class_315(gameDir);
        this.resourcePacks = new class_3283(field_1690);
        this.levelStorage = new class_32(gameDir.resolve("saves"));
    }

    public static class_310 method_1551() {
        // Creates the client on first call; Minecraft's getter only returns the instance its
        // constructor set.
        if (instance == null) instance = new class_310(FabricLoader.getInstance().getGameDir());
        return instance;
    }

    public Path gameDir() { return gameDir; }
    public class_1041 method_22683() { return window; }
    public class_3283 method_1520() { return resourcePacks; }
    public class_634 method_1562() { return networkHandler; }
    public class_32 method_1586() { return levelStorage; }
    public class_7196 method_41735() { return new class_7196(this); }
    public MinecraftServer method_1576() { return server; }
    public boolean isRunning() { return running; }

    public void execute(Runnable task) { tasks.add(task); }

    public void method_18858(Runnable task) { tasks.add(task); }

    /** Closes the old screen and shows the new one; no screen outside a world means the title screen. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502());
        }
    }

    /** One client tick: queued tasks, the open screen's tick, then END_CLIENT_TICK. */
    public void tick() {
        List<Runnable> batch = new ArrayList<>(tasks);
        tasks.removeAll(batch);
        batch.forEach(Runnable::run);
        if (field_1724 != null) field_1724.sync();
        if (field_1755 != null) field_1755.method_25393();
        // Only END_CLIENT_TICK fires; Fabric's START_CLIENT_TICK, raised at the start of
        // Minecraft's tick, is never invoked here.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * Always renders with a fixed tick progress of 1.0; Minecraft passes the elapsed fraction of
     * the current tick.
     */
    public void render() { gameRenderer.method_3192(() -> 1.0f, true); }

    /** Joins the server as "Player" through the in-process connection. */
    public void joinWorld(MinecraftServer server) {
        this.server = server;
        class_3222 player = new class_3222(server, "Player");
        networkHandler = new class_634(player);
        field_1687 = new class_638();
        field_1724 = new class_746(player);
        server.join(player);
        method_1507(null);
        System.out.println("[Client] Joined " + server.method_27050(class_5218.field_24188));
    }

    /** Leaves the world: the server's DISCONNECT, then the client's. */
    public void disconnect() {
        if (networkHandler == null) return;
        class_634 handler = networkHandler;
        server.disconnect(handler.serverPlayer());
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        networkHandler = null;
        field_1724 = null;
        field_1687 = null;
        server = null;
        System.out.println("[Client] Disconnected");
    }

    public void method_1592() {
        // Disconnects at once; Minecraft's stop request only clears the running flag and leaves
        // shutdown to the game loop.
        disconnect();
        running = false;
        System.out.println("[Client] Stopping the game");
    }
}
