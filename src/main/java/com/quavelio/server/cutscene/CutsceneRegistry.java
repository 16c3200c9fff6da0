/*
 * Holds the current world's cutscenes in a map keyed by name, filled by load from the world's
 * cutscene folder and written back one file per save. load must run first, since save, create and
 * delete resolve paths against the folder it sets. Reads touch only the map; save and delete
 * change map and disk together. The CutsceneData handed out is the stored object itself, so edits
 * reach disk only on the next save.
 */
package com.quavelio.server.cutscene;

import com.quavelio.QuaveLio;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The saved cutscenes of the running world, one file each in
 * {@code <world>/quavelio/cutscenes/<name>.json}.
 */
public class CutsceneRegistry {

    /**
     * Keys are file names without ".json", and save writes to the file named after getName, so map
     * key and file name agree.
     */
    private static final Map<String, CutsceneData> cutscenes = new ConcurrentHashMap<>();
    /**
     * Null until load runs; save, create and delete all resolve against it.
     */
    private static Path cutscenesDir;

    /**
     * Reads every saved cutscene of the world; a file that cannot be read is logged and skipped.
     */
    public static void load(Path worldDir) {
        // Clearing first drops the previous world's cutscenes even when this world has no folder
        // and load returns early.
        cutscenes.clear();
        cutscenesDir = worldDir.resolve("quavelio").resolve("cutscenes");
        if (!Files.isDirectory(cutscenesDir)) return;
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(cutscenesDir, "*.json")) {
            for (Path file : stream) {
                String fileName = file.getFileName().toString();
                // "intro.json" gives "intro"; any name stored inside the file is not read.
                String name = fileName.substring(0, fileName.length() - ".json".length());
                try {
                    // A top level that is not an object, or any bad value or keyframe below,
                    // throws into the catch, so one broken file does not stop the others from
                    // loading.
                    JsonObject obj = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                    CutsceneData data = new CutsceneData(name);
                    if (obj.has("keepPosition")) data.keepPosition = obj.get("keepPosition").getAsBoolean();
                    if (obj.has("bars")) data.bars = obj.get("bars").getAsBoolean();
                    if (obj.has("keyframes")) {
                        for (JsonElement el : obj.getAsJsonArray("keyframes")) {
                            data.getKeyframes().add(CutsceneData.Keyframe.fromJson(el.getAsJsonObject()));
                        }
                    }
                    // Stored only after every keyframe parsed, so a failing file leaves no
                    // half-read entry.
                    cutscenes.put(name, data);
                } catch (Exception e) {
                    QuaveLio.LOGGER.error("[Cutscene] Skipping unreadable cutscene file {}: {}", file, e.getMessage());
                }
            }
        } catch (IOException e) {
            QuaveLio.LOGGER.error("[Cutscene] Could not list cutscenes in {}: {}", cutscenesDir, e.getMessage());
        }
        QuaveLio.LOGGER.info("[Cutscene] Loaded {} cutscenes", cutscenes.size());
    }

    public static CutsceneData get(String name) {
        return cutscenes.get(name);
    }

    public static boolean exists(String name) {
        return cutscenes.containsKey(name);
    }

    public static CutsceneData create(String name) {
        CutsceneData data = new CutsceneData(name);
        // No exists check here: an existing name is replaced in the map and its file overwritten
        // with an empty cutscene.
        save(data);
        return data;
    }

    public static void save(CutsceneData data) {
        cutscenes.put(data.getName(), data);
        try {
            // The map is updated before writing, so an IO failure is only logged and the map keeps
            // the new data regardless of the file.
            Files.createDirectories(cutscenesDir);
            Files.writeString(cutscenesDir.resolve(data.getName() + ".json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(data.toJson()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            QuaveLio.LOGGER.error("[Cutscene] Could not save '{}': {}", data.getName(), e.getMessage());
        }
    }

    public static boolean delete(String name) {
        // The result reflects only the map: true once the entry is removed, even if deleting the
        // file then fails and is just logged.
        if (cutscenes.remove(name) == null) return false;
        try {
            Files.deleteIfExists(cutscenesDir.resolve(name + ".json"));
        } catch (IOException e) {
            QuaveLio.LOGGER.error("[Cutscene] Could not delete '{}': {}", name, e.getMessage());
        }
        return true;
    }

    /**
     * Names in alphabetical order.
     */
    public static List<String> getNames() {
        List<String> names = new ArrayList<>(cutscenes.keySet());
        // A null comparator means String natural order, by UTF-16 code, so upper case sorts first:
        // "Zed" comes before "alpha".
        names.sort(null);
        return names;
    }
}
