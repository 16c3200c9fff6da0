// Stand-in for Fabric Loader and the game (not the real ones): loads the mod from fabric.mod.json
// as Fabric does, finishes MCEF's start, opens the title screen, then turns each input line into
// a player's action. It calls no class of the mod directly except to find an overlay's page by name.
package net.fabricmc.loader.impl;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFBrowser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.launch.GameSession;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.server.MinecraftServer;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IPlayer;
import noppes.npcs.api.event.PlayerEvent;
import noppes.npcs.controllers.data.PlayerData;
import org.lwjgl.glfw.GLFW;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class StandInGame implements GameSession {
    private final Path gameDir;
    private final String startLog;
    private class_310 client;

    public StandInGame(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        this.startLog = capture(this::start);
    }

    private void start() {
        try {
            Files.createDirectories(gameDir);
            FabricLoader.getInstance().setGameDir(gameDir);
            // Reads only the first fabric.mod.json the class loader finds; Fabric Loader reads one
            // from every mod.
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                    getClass().getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Each entry must be a plain class name; Fabric Loader also accepts objects with an
            // adapter and Class::member references.
            for (JsonElement main : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
            }
            // Client entrypoints run unconditionally, after all main ones; Fabric Loader runs them
            // only on a physical client.
            for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
            MCEF.start(gameDir.resolve("mcef-libraries"));
            client = class_310.method_1551();
            client.method_1507(new class_442());
            System.out.println("[Host] Ready. Lines: play <world>, /<command>, tick [n], key <code> [press|release|repeat] [mods], "
                    + "type <text>, click <x> <y> [button], scroll <x> <y> <amount>, page [@<overlay>] <json>, fetch <cnpc://path>, script <hook>, look, quit");
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("Could not start the game: " + e, e);
        }
    }

    @Override
    public String startLog() { return startLog; }

    @Override
    public boolean isRunning() { return client.isRunning(); }

    @Override
    public Path gameDir() { return gameDir; }

    @Override
    public String run(String line) { return capture(() -> handle(line.trim())); }

    private static String capture(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                buffer.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                buffer.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.out.flush();
            System.setOut(original);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private void handle(String line) {
        String[] words = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        long window = client.method_22683().method_4490();
        MinecraftServer server = client.method_1576();
        class_3222 player = client.method_1562() != null ? client.method_1562().serverPlayer() : null;
        try {
            switch (words[0]) {
                case "" -> { }
                case "play" -> {
                    if (player != null) client.disconnect();
                    Files.createDirectories(client.method_1586().getSavesDirectory().resolve(rest));
                    client.method_41735().method_57784(rest, () -> System.out.println("[Host] No world " + rest));
                }
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        if (client.method_1576() != null) client.method_1576().tick();
                        client.tick();
                        client.render();
                    }
                }
                case "key" -> {
                    int key = Integer.parseInt(words[1]);
                    int action = words.length > 2 ? List.of("release", "press", "repeat").indexOf(words[2]) : 1;
                    GLFW.keyEvent(key, action);
                    client.keyboard.method_1466(window, key, 0, action, words.length > 3 ? Integer.parseInt(words[3]) : 0);
                }
                case "type" -> rest.chars().forEach(c -> client.keyboard.onChar(window, c, 0));
                case "click" -> {
                    int button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
                    client.mouse.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                    client.mouse.method_1601(window, button, 1, 0);
                    client.mouse.method_1601(window, button, 0, 0);
                }
                case "scroll" -> {
                    client.mouse.moveTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                    client.mouse.method_1598(window, 0, Double.parseDouble(words[3]));
                }
                case "page" -> {
                    MCEFBrowser page = rest.startsWith("@") ? overlayPage(words[1].substring(1)) : screenPage();
                    String json = rest.startsWith("@") ? rest.substring(words[1].length()).trim() : rest;
                    if (page == null) System.out.println("[Host] No such page open");
                    else page.console("CNPC:" + json);
                }
                case "fetch" -> {
                    MCEFBrowser page = screenPage() != null ? screenPage() : newestPage();
                    if (page == null) System.out.println("[Host] No page open");
                    else page.fetch(rest);
                }
                case "script" -> {
                    if (player == null) System.out.println("[Host] Not in a world");
                    else PlayerData.get(player).getScriptHandler().run(rest,
                            new PlayerEvent((IPlayer<?>) NpcAPI.Instance().getIEntity(player)));
                }
                case "look" -> look();
                case "quit" -> client.method_1592();
                default -> {
                    if (!line.startsWith("/")) System.out.println("[Host] Unknown line: " + line);
                    else if (player == null) System.out.println("[Host] Not in a world");
                    else server.method_3734().method_44252(new class_2168(server, player, 4), line.substring(1));
                }
            }
        } catch (Exception e) {
            System.out.println("[Host] " + line + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }

    /** The browser held by the open screen, if it has one. */
    private MCEFBrowser screenPage() {
        class_437 screen = client.field_1755;
        for (Class<?> c = screen == null ? null : screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == MCEFBrowser.class) {
                    try {
                        field.setAccessible(true);
                        return (MCEFBrowser) field.get(screen);
                    } catch (IllegalAccessException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private MCEFBrowser newestPage() {
        List<MCEFBrowser> open = MCEF.getOpenBrowsers();
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    private static MCEFBrowser overlayPage(String name) throws ReflectiveOperationException {
        Object overlay = Class.forName("com.quavelio.client.OverlayManager").getMethod("getOverlay", String.class).invoke(null, name);
        return overlay == null ? null : (MCEFBrowser) overlay.getClass().getMethod("getBrowser").invoke(overlay);
    }

    /** What the screen shows now, from the last frame drawn. */
    private void look() {
        class_437 screen = client.field_1755;
        System.out.println("Screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        MCEFBrowser page = screenPage();
        List<Integer> textures = RenderSystem.boundTextures();
        if (page != null) {
            boolean drawn = textures.contains(page.getRenderer().getTextureID());
            System.out.println("Page: \"" + page.getTitle() + "\" " + (drawn ? "drawn" : "not drawn"));
        }
        List<String> overlays = new ArrayList<>();
        for (MCEFBrowser browser : MCEF.getOpenBrowsers()) {
            if (browser != page && textures.contains(browser.getRenderer().getTextureID())) overlays.add("\"" + browser.getTitle() + "\"");
        }
        System.out.println("Overlays drawn: " + (overlays.isEmpty() ? "none" : String.join(", ", overlays)));
        if (client.field_1687 != null) {
            System.out.println("HUD: " + (client.inGameHud.drawn.isEmpty() ? "none" : String.join(", ", client.inGameHud.drawn)));
            System.out.println("Camera: " + client.gameRenderer.camera.describe() + ", FOV " + client.gameRenderer.lastFov
                    + ", hand " + (client.gameRenderer.handDrawn ? "drawn" : "hidden"));
        }
        client.gameRenderer.lastFrame.drawn.forEach(d -> System.out.println("Drawn: " + d));
    }
}
