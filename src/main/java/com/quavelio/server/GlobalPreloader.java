/*
 * Seeds a world folder with content from the mod's config directory on server start: loose
 * .js/.html scripts, four NPC data subfolders and a commands.json template. processWorld drives
 * the steps in a fixed order (script copy, script registration in player_scripts.json, NPC folder
 * copy, command sync), gates each on a ModConfig flag, and then writes a marker file into the
 * world folder. That marker makes later starts skip the world unless force is passed. The helpers
 * share no state; each catches its own errors, logs them and reports a count or flag into a
 * PreloadResult instead of throwing.
 */
package com.quavelio.server;

import com.quavelio.QuaveLio;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Copies global config folders (config/quavelio/global_scripts/ and
 * config/quavelio/global_cnpc/) into every new world on server start.
 *
 * This is the core mechanic: create folders in your config once, and every
 * newly-created world automatically receives those scripts and NPC data.
 */
public class GlobalPreloader {

    /**
     * Marker file name inside the world folder; only its existence, not its content, decides
     * whether processWorld skips a world.
     */
    private static final String FLAG_FILE = "quavelio_initialized";
    private static final String CONFIG_DIR = "quavelio";
    private static final String GLOBAL_SCRIPTS_DIR = "global_scripts";
    private static final String GLOBAL_CNPC_DIR = "global_cnpc";

    // NPC data folders to preload
    private static final Set<String> ALLOWED_NPC_FOLDERS = Set.of(
            "clones", "dialogs", "linkednpcs", "quests"
    );

    /**
     * Called from the SERVER_STARTED event.
     * Checks if QuaveLio has already initialized the current world and,
     * if not, copies all global config folders into the world directory.
     */
    public static void onServerStarted(MinecraftServer server) {
        // Any failure, including one from creating the config folders, is logged by message only
        // so startup continues; if folder creation throws, processWorld is never reached.
        try {
            ensureConfigFolders();
            processWorld(server, false);
        } catch (Exception e) {
            QuaveLio.LOGGER.error("GlobalPreloader failed: {}", e.getMessage());
        }
    }

    /**
     * Creates the global config folders if they don't exist yet,
     * so the user knows where to put their scripts and NPC data.
     */
    private static void ensureConfigFolders() throws IOException {
        Path configRoot = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_DIR);
        Files.createDirectories(configRoot.resolve(GLOBAL_SCRIPTS_DIR));
        Files.createDirectories(configRoot.resolve(GLOBAL_CNPC_DIR));
        // Also creates each allowed NPC subfolder and a quavelio folder, which is where
        // syncGlobalCommands reads commands.json from; createDirectories does nothing for folders
        // that already exist.
        for (String folder : ALLOWED_NPC_FOLDERS) {
            Files.createDirectories(configRoot.resolve(GLOBAL_CNPC_DIR).resolve(folder));
        }
        Files.createDirectories(configRoot.resolve(GLOBAL_CNPC_DIR).resolve("quavelio"));
    }

    /**
     * Performs the actual preload for the specified world.
     *
     * @param server  the active server instance
     * @param force   if true, run even if the world was already initialized
     * @return result statistics
     */
    public static PreloadResult processWorld(MinecraftServer server, boolean force) {
        // The returned path is the root for the marker file and for every copy target below.
        Path worldDir = server.method_27050(class_5218.field_24188);
        Path flagFile = worldDir.resolve(FLAG_FILE);

        PreloadResult result = new PreloadResult();

        // Skip if already initialized (unless forced)
        boolean alreadyInitialized = Files.exists(flagFile);
        // Example: with the marker present and force false, this returns at once with skipped true
        // and all counts zero; with force true every step runs again, but existing files are still
        // kept unless overwriteExisting is set.
        if (alreadyInitialized && !force) {
            QuaveLio.LOGGER.debug("World already initialized by QuaveLio, skipping preload");
            result.skipped = true;
            return result;
        }

        Path configRoot = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_DIR);
        // Read once so the script copy and the NPC copy use the same setting for this run.
        boolean overwrite = ModConfig.overwriteExisting;

        // Copy scripts
        if (ModConfig.enableGlobalScripts) {
            result.scriptsCopied = copyGlobalScripts(configRoot, worldDir, overwrite);
            // Registration runs even when the copy step copied nothing, for example because all
            // scripts already existed, so names missing from player_scripts.json are still added.
            result.scriptsRegistered = registerPlayerScripts(configRoot, worldDir);
        }

        // Copy NPC data
        if (ModConfig.enableGlobalNpcData) {
            result.npcFilesCopied = copyGlobalNpcData(configRoot, worldDir, overwrite);
        }

        // Sync commands
        String commandsMode = ModConfig.commandsSyncMode;
        // Only the literal "false", in any case, disables syncing; any other value, including null
        // or an unknown mode, reaches syncGlobalCommands, which returns false for anything but
        // merge or overwrite.
        if (!"false".equalsIgnoreCase(commandsMode)) {
            result.commandsSynced = syncGlobalCommands(configRoot, worldDir, commandsMode);
        }

        // Write flag file
        try {
            // The marker is written after every step, even when a step logged an error, so a
            // failed copy is not retried on the next start without force; resynced=true marks a
            // forced run.
            String content = "version=" + QuaveLio.VERSION + "\n" +
                    "date=" + LocalDate.now() + "\n" +
                    (force ? "resynced=true\n" : "");
            Files.writeString(flagFile, content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            QuaveLio.LOGGER.warn("Could not write flag file: {}", e.getMessage());
        }

        // A run that only registered scripts, with zero copies and no command sync, falls through
        // to the "nothing to copy" branch.
        if (result.scriptsCopied > 0 || result.npcFilesCopied > 0 || result.commandsSynced) {
            QuaveLio.LOGGER.info("QuaveLio preloaded: {} scripts, {} NPC data files{}{}",
                    result.scriptsCopied,
                    result.npcFilesCopied,
                    result.scriptsRegistered ? " (scripts registered)" : "",
                    result.commandsSynced ? " (commands synced)" : "");
        } else {
            if (ModConfig.verboseLogging) {
                QuaveLio.LOGGER.info("QuaveLio preload: nothing to copy (global folders empty)");
            }
        }

        return result;
    }

    /**
     * Copies all .js and .html files directly inside config/quavelio/global_scripts/
     * into world/customnpcs/scripts/ecmascript/
     */
    private static int copyGlobalScripts(Path configRoot, Path worldDir, boolean overwrite) {
        Path source = configRoot.resolve(GLOBAL_SCRIPTS_DIR);
        Path target = worldDir.resolve("customnpcs/scripts/ecmascript");

        // Returns 0 without creating the target folder when the global folder is absent.
        if (!Files.isDirectory(source)) return 0;

        try {
            Files.createDirectories(target);
        } catch (IOException e) {
            QuaveLio.LOGGER.error("Could not create scripts directory: {}", e.getMessage());
            return 0;
        }

        AtomicInteger count = new AtomicInteger(0);

        // Lists only direct children, so scripts in subfolders are ignored; the extension test
        // uses the lowercased name, so FOO.JS also matches.
        try (var stream = Files.newDirectoryStream(source, entry -> {
            String name = entry.getFileName().toString().toLowerCase();
            return name.endsWith(".js") || name.endsWith(".html");
        })) {
            for (Path scriptFile : stream) {
                Path dest = target.resolve(scriptFile.getFileName());
                // Example: with overwrite off and a.js already in the world's ecmascript folder,
                // a.js is skipped and not counted; with overwrite on it is replaced and counted.
                if (!overwrite && Files.exists(dest)) {
                    if (ModConfig.verboseLogging) {
                        QuaveLio.LOGGER.info("  Skipping existing script: {}", scriptFile.getFileName());
                    }
                    continue;
                }
                Files.copy(scriptFile, dest, StandardCopyOption.REPLACE_EXISTING);
                count.incrementAndGet();
                if (ModConfig.verboseLogging) {
                    QuaveLio.LOGGER.info("  Copied script: {}", scriptFile.getFileName());
                }
            }
        } catch (IOException e) {
            // An exception partway through ends the loop, but files copied before it stay counted
            // in the returned total.
            QuaveLio.LOGGER.error("Error copying global scripts: {}", e.getMessage());
        }

        return count.get();
    }

    /**
     * Registers .js scripts from config/quavelio/global_scripts/
     * in world/customnpcs/scripts/player_scripts.json
     */
    private static boolean registerPlayerScripts(Path configRoot, Path worldDir) {
        Path source = configRoot.resolve(GLOBAL_SCRIPTS_DIR);
        Path playerScriptsJson = worldDir.resolve("customnpcs/scripts/player_scripts.json");

        // Collect available .js filenames
        List<String> scriptNames = new ArrayList<>();
        // Collects .js names from the same global folder; a missing folder or a read error returns
        // false before the JSON file is touched.
        try (var stream = Files.newDirectoryStream(source, "*.js")) {
            for (Path js : stream) {
                scriptNames.add(js.getFileName().toString());
            }
        } catch (IOException e) {
            return false;
        }
        if (scriptNames.isEmpty()) return false;

        try {
            // Read existing JSON or create minimal structure
            Set<String> existingScripts = new HashSet<>();
            JsonObject root;

            if (Files.exists(playerScriptsJson)) {
                String content = Files.readString(playerScriptsJson, StandardCharsets.UTF_8);
                root = JsonParser.parseString(content).getAsJsonObject();

                if (root.has("Scripts")) {
                    JsonArray scripts = root.getAsJsonArray("Scripts");
                    // Gathers every Line value across all tabs, so a script already listed in any
                    // tab is not added again; an unexpected structure throws and is reported as
                    // failure by the catch below.
                    for (JsonElement scriptEl : scripts) {
                        JsonObject scriptObj = scriptEl.getAsJsonObject();
                        if (scriptObj.has("ScriptList")) {
                            JsonArray scriptList = scriptObj.getAsJsonArray("ScriptList");
                            for (JsonElement lineEl : scriptList) {
                                existingScripts.add(lineEl.getAsJsonObject().get("Line").getAsString());
                            }
                        }
                    }
                }
            } else {
                // Only a newly created file gets an empty ScriptConsole; an existing file keeps
                // whatever it has.
                Files.createDirectories(playerScriptsJson.getParent());
                root = new JsonObject();
                root.addProperty("ScriptConsole", "");
            }

            // Ensure required top-level fields
            root.addProperty("ScriptEnabled", "1b");
            // These two fields are forced on every run, replacing values in an existing file, but
            // they reach disk only when something new is registered.
            root.addProperty("ScriptLanguage", "ECMAScript");

            // Get or create Scripts array
            JsonArray scripts;
            if (root.has("Scripts") && root.get("Scripts").isJsonArray()) {
                scripts = root.getAsJsonArray("Scripts");
            } else {
                scripts = new JsonArray();
                root.add("Scripts", scripts);
            }

            // Add any new scripts not already registered
            int added = 0;
            // Each new name becomes its own tab with an empty inline script, an empty console and
            // a one-entry ScriptList. Example: global x.js and y.js with x.js already listed
            // appends one tab for y.js, and added becomes 1.
            for (String name : scriptNames) {
                if (!existingScripts.contains(name)) {
                    JsonObject tabEntry = new JsonObject();
                    tabEntry.addProperty("Script", "");
                    tabEntry.add("Console", new JsonArray());

                    JsonArray scriptList = new JsonArray();
                    JsonObject lineObj = new JsonObject();
                    lineObj.addProperty("Line", name);
                    scriptList.add(lineObj);
                    tabEntry.add("ScriptList", scriptList);

                    scripts.add(tabEntry);
                    added++;
                }
            }

            // When the file did not exist, added equals the number of names, which is above zero
            // here, so a fresh file is always written.
            if (added <= 0 && Files.exists(playerScriptsJson)) {
                return false; // nothing new to register
            }

            // Write only when the structure changes.
            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            // disableHtmlEscaping keeps characters such as < and = literal in the output instead
            // of as unicode escapes.
            Files.writeString(playerScriptsJson, gson.toJson(root), StandardCharsets.UTF_8);

            if (ModConfig.verboseLogging) {
                QuaveLio.LOGGER.info("  Registered {} new player scripts in player_scripts.json", added);
            }
            return true;

        } catch (Exception e) {
            QuaveLio.LOGGER.error("Error registering player scripts: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Copies all NPC data subfolders from config/quavelio/global_cnpc/
     * into world/customnpcs/ — preserving the entire subfolder structure.
     */
    private static int copyGlobalNpcData(Path configRoot, Path worldDir, boolean overwrite) {
        Path source = configRoot.resolve(GLOBAL_CNPC_DIR);
        Path target = worldDir.resolve("customnpcs");

        if (!Files.isDirectory(source)) return 0;

        AtomicInteger count = new AtomicInteger(0);

        // Only the allowed subfolders are walked; other folders under global_cnpc, including
        // quavelio, are not copied here. Set.of has no fixed iteration order, so the folders may
        // be processed in any order.
        for (String folder : ALLOWED_NPC_FOLDERS) {
            Path srcFolder = source.resolve(folder);
            Path dstFolder = target.resolve(folder);

            if (!Files.isDirectory(srcFolder)) continue;

            try {
                // The counter is an AtomicInteger because the anonymous visitor can only update an
                // effectively final holder, not a local int.
                Files.walkFileTree(srcFolder, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
                            throws IOException {
                        // For the walk root, relativize gives an empty path, so dstFolder itself
                        // is created first; each directory is created before the files inside it
                        // are visited.
                        Path relative = srcFolder.relativize(dir);
                        Files.createDirectories(dstFolder.resolve(relative));
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                            throws IOException {
                        Path relative = srcFolder.relativize(file);
                        Path dest = dstFolder.resolve(relative);

                        // Uses the same skip rule as the scripts, applied per file, so a folder
                        // that is partly present gets only its missing files when overwrite is
                        // off.
                        if (!overwrite && Files.exists(dest)) {
                            if (ModConfig.verboseLogging) {
                                QuaveLio.LOGGER.info("  Skipping existing: {}/{}", folder, relative);
                            }
                            return FileVisitResult.CONTINUE;
                        }

                        Files.copy(file, dest, StandardCopyOption.REPLACE_EXISTING);
                        count.incrementAndGet();
                        if (ModConfig.verboseLogging) {
                            QuaveLio.LOGGER.info("  Copied: {}/{}", folder, relative);
                        }
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (IOException e) {
                // An exception from any visit stops the walk of this folder only; the remaining
                // allowed folders still run, and earlier copies stay counted.
                QuaveLio.LOGGER.error("Error copying NPC data folder '{}': {}", folder, e.getMessage());
            }
        }

        return count.get();
    }

    /**
     * Sync global commands.json template to world.
     *
     * Modes:
     *   "merge"    - Only add new commands from global template (existing commands untouched)
     *   "overwrite" - Replace entire world commands.json with global template
     */
    private static boolean syncGlobalCommands(Path configRoot, Path worldDir, String mode) {
        Path source = configRoot.resolve(GLOBAL_CNPC_DIR).resolve("quavelio").resolve("commands.json");
        Path target = worldDir.resolve("customnpcs/quavelio/commands.json");

        // Without a global template nothing happens in either mode.
        if (!Files.exists(source)) return false;

        try {
            Files.createDirectories(target.getParent());

            // Overwrite copies the bytes as they are, without parsing, and reports true.
            if ("overwrite".equalsIgnoreCase(mode)) {
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                if (ModConfig.verboseLogging) {
                    QuaveLio.LOGGER.info("  Overwrote world commands.json from global template");
                }
                return true;
            }

            if (!"merge".equalsIgnoreCase(mode)) return false; // unknown mode = skip

            // Merge mode: parse both, add only new commands
            String sourceContent = Files.readString(source, StandardCharsets.UTF_8);
            JsonObject sourceRoot = JsonParser.parseString(sourceContent).getAsJsonObject();

            JsonObject targetRoot;
            if (Files.exists(target)) {
                String targetContent = Files.readString(target, StandardCharsets.UTF_8);
                targetRoot = JsonParser.parseString(targetContent).getAsJsonObject();
            } else {
                targetRoot = new JsonObject();
            }

            int added = 0;
            // Merge works on top-level keys only. Example: template {a,b} and world {b} adds a
            // with its template value and leaves the world's b untouched, so added is 1.
            for (Map.Entry<String, JsonElement> entry : sourceRoot.entrySet()) {
                if (!targetRoot.has(entry.getKey())) {
                    targetRoot.add(entry.getKey(), entry.getValue());
                    added++;
                }
            }

            // When the world had no commands.json, the file is written even if the template had no
            // keys.
            if (added <= 0 && Files.exists(target)) {
                return false;
            }

            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            Files.writeString(target, gson.toJson(targetRoot), StandardCharsets.UTF_8);

            if (ModConfig.verboseLogging) {
                QuaveLio.LOGGER.info("  Merged {} new commands into world commands.json", added);
            }
            // In that case this still returns false, so commandsSynced is true only when at least
            // one key was added.
            return added > 0;

        } catch (Exception e) {
            // Malformed JSON in either file, or a top-level value that is not an object, ends up
            // here and reports false without writing.
            QuaveLio.LOGGER.error("Failed to sync global commands: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Results of a global preload operation.
     */
    public static class PreloadResult {
        /**
         * Filled in by processWorld; skipped is true only on its early return, and then every
         * other field keeps its default.
         */
        public boolean skipped = false;
        public int scriptsCopied = 0;
        public boolean scriptsRegistered = false;
        public int npcFilesCopied = 0;
        public boolean commandsSynced = false;

        /**
         * Counts copied files only; script registration and command sync are booleans and are not
         * included.
         */
        public int totalCopied() {
            return scriptsCopied + npcFilesCopied;
        }
    }
}
