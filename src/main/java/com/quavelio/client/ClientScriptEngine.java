/*
 * Runs one JavaScript engine for client scripts. init picks Nashorn, or graal.js as a fallback,
 * binds "client" and "log", and evaluates every .js file in config/quavelio/scripts/client in that
 * one engine, so top-level functions share one global scope. Afterwards, onKeyInput and clientTick
 * turn input and ticks into calls to fixed function names through callFunction. callFunction does
 * nothing until loading has finished. Key presses and releases are also sent to the server as
 * keyState packets. All state is static, so init must run before any events arrive.
 */
package com.quavelio.client;

import com.quavelio.QuaveLio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ClientScriptEngine {

    /**
     * This stays null when no JavaScript engine is found, and every public entry point checks for
     * that.
     */
    private static ScriptEngine engine;
    /**
     * This is set only at the end of loadScripts, even when scripts failed. It stays false on the
     * run that has to create the directory, so no script function is called in that session.
     */
    private static boolean initialized = false;
    /**
     * This holds names that the scripts do not define, so later calls skip invokeFunction. Nothing
     * here removes entries from it.
     */
    private static final Set<String> unknownFunctions = new HashSet<>();
    /**
     * This mirrors every value passed to putGlobal, alongside the engine binding.
     */
    private static final Map<String, Object> globals = new ConcurrentHashMap<>();
    private static ClientScriptContext scriptContext;

    public static void init() {
        QuaveLio.LOGGER.info("Initializing client script engine");

        ScriptEngineManager manager = new ScriptEngineManager();
        engine = manager.getEngineByName("nashorn");
        if (engine == null) {
            engine = manager.getEngineByName("graal.js");
        }
        if (engine == null) {
            QuaveLio.LOGGER.error("No JavaScript engine available! Client scripting disabled.");
            return;
        }

        QuaveLio.LOGGER.info("Client script engine: {}", engine.getFactory().getEngineName());

        scriptContext = new ClientScriptContext();
        // These bindings are made before any script is evaluated, so top-level script code can
        // already use client and log.
        engine.put("client", scriptContext);
        engine.put("log", new LogHelper());

        loadScripts();
    }

    private static void loadScripts() {
        Path scriptDir = getScriptDirectory();
        // On first use, the directory is created and the method returns without loading scripts or
        // setting initialized.
        if (!Files.exists(scriptDir)) {
            try {
                Files.createDirectories(scriptDir);
            } catch (IOException e) {
                QuaveLio.LOGGER.error("Failed to create client script directory", e);
            }
            return;
        }

        try (Stream<Path> stream = Files.list(scriptDir)) {
            // Files are matched only by the ".js" suffix. Files.list gives no guaranteed order, so
            // when two scripts define the same function, which definition wins is unspecified.
            stream.filter(p -> p.toString().endsWith(".js"))
                .forEach(path -> {
                    try {
                        String code = Files.readString(path);
                        engine.eval(code);
                        QuaveLio.LOGGER.info("Loaded client script: {}", path.getFileName());
                    } catch (Exception e) {
                        QuaveLio.LOGGER.error("Error loading client script {}: {}", 
                            path.getFileName(), e.getMessage());
                    }
                });
        } catch (IOException e) {
            QuaveLio.LOGGER.error("Error scanning client script directory: {}", e.getMessage());
        }

        // This is reached even when the directory scan threw, and it enables callFunction from
        // then on.
        initialized = true;
    }

    private static Path getScriptDirectory() {
        return net.fabricmc.loader.api.FabricLoader.getInstance()
            .getConfigDir()
            .resolve("quavelio")
            .resolve("scripts")
            .resolve("client");
    }

    public static void callFunction(String name, Object... args) {
        if (!initialized || engine == null) return;
        if (unknownFunctions.contains(name)) return;

        try {
            ((Invocable) engine).invokeFunction(name, args);
        } catch (NoSuchMethodException e) {
            // A missing function is cached as unknown. Other script errors are logged on every
            // call and never cached.
            unknownFunctions.add(name);
        } catch (Exception e) {
            QuaveLio.LOGGER.error("Error calling client script function '{}': {}", name, e.getMessage());
        }
    }

    public static void putGlobal(String key, Object value) {
        // Before init, or without an engine, the value is silently dropped.
        if (engine != null) {
            engine.put(key, value);
            globals.put(key, value);
        }
    }

    /**
     * This is bound as "log" and prefixes every script message with [ClientScript].
     */
    public static class LogHelper {
        public void info(String msg) { QuaveLio.LOGGER.info("[ClientScript] {}", msg); }
        public void warn(String msg) { QuaveLio.LOGGER.warn("[ClientScript] {}", msg); }
        public void error(String msg) { QuaveLio.LOGGER.error("[ClientScript] {}", msg); }
        public void debug(String msg) { QuaveLio.LOGGER.debug("[ClientScript] {}", msg); }
    }

    public static void onKeyInput(int key, int scanCode, int action, int modifiers) {
        // Each modifier flag is tested as a bit in the GLFW modifier mask.
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        boolean alt = (modifiers & GLFW.GLFW_MOD_ALT) != 0;

        // Only press and release are sent to the server, and repeat reaches scripts as
        // clientKeyHeld with the current hold duration.
        if (action == GLFW.GLFW_PRESS) {
            // The tracker is updated before the script runs, so a script that calls isKeyHeld from
            // clientKeyPressed already sees the key as held.
            KeyStateTracker.onPress(key);
            KeyEvent ke = new KeyEvent(key, scanCode, "pressed", 0, ctrl, shift, alt);
            callFunction("clientKeyPressed", ke);
            sendKeyStateToServer(key, true);
        } else if (action == GLFW.GLFW_RELEASE) {
            // onRelease returns the hold duration, which the release event then carries.
            int duration = KeyStateTracker.onRelease(key);
            KeyEvent ke = new KeyEvent(key, scanCode, "released", duration, ctrl, shift, alt);
            callFunction("clientKeyReleased", ke);
            sendKeyStateToServer(key, false);
        } else if (action == GLFW.GLFW_REPEAT) {
            // Repeats read the duration without changing the tracker and send nothing to the
            // server.
            int duration = KeyStateTracker.getHoldDuration(key);
            KeyEvent ke = new KeyEvent(key, scanCode, "held", duration, ctrl, shift, alt);
            callFunction("clientKeyHeld", ke);
        }
    }

    public static void clientTick() {
        // The tracker is ticked first, so the releases it detects by polling are dispatched in
        // this same tick, before clientTick.
        KeyStateTracker.tick();

        for (int key : KeyStateTracker.getPolledReleases()) {
            // Polled releases have no scan code, duration or modifiers, so they carry 0 and false.
            KeyEvent ke = new KeyEvent(key, 0, "released", 0, false, false, false);
            callFunction("clientKeyReleased", ke);
            sendKeyStateToServer(key, false);
        }

        callFunction("clientTick");
    }

    private static void sendKeyStateToServer(int keyCode, boolean pressed) {
        var mc = net.minecraft.class_310.method_1551();
        // Without method_1562, the key state is not sent.
        if (mc.method_1562() == null) return;

        var tag = new net.minecraft.class_2487();
        tag.method_10569("key", keyCode);
        tag.method_10556("pressed", pressed);
        // screen holds the simple class name of field_1755, or "" when it is null. isChat is true
        // only when field_1755 is a class_408.
        tag.method_10582("screen", mc.field_1755 != null ? mc.field_1755.getClass().getSimpleName() : "");
        tag.method_10556("isChat", mc.field_1755 instanceof net.minecraft.class_408);

        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
            new com.quavelio.network.PacketClientEvent("keyState", tag));
    }
}
