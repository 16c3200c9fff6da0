/*
 * Builds the /cnpcext command tree with Brigadier and sends each literal to a static handler that
 * reads or changes state kept elsewhere: the script command registrar, the cutscene registry and
 * manager, the global preloader and the static ModConfig fields. Handlers answer through the
 * command source, using method_9226 for normal lines and method_9213 for error lines, and return 1
 * on success or 0 when they refuse. The command and cutscene branches carry a requires predicate
 * at level 2, and so does sync, while status, version, commands and the bare root have none.
 * Cutscene create and edit both end in openCutsceneEditor, which records an editor session and
 * then sends the editor page with JSON init data through the player's client bridge.
 */
package com.quavelio.server;

import com.quavelio.QuaveLio;
import com.quavelio.server.cutscene.CutsceneData;
import com.quavelio.server.cutscene.CutsceneManager;
import com.quavelio.server.cutscene.CutsceneOptions;
import com.quavelio.server.cutscene.CutsceneRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Registers QuaveLio commands:
 *   /cnpcext status   — show mod state, marker info, and global content summary
 *   /cnpcext sync     — manually preload/sync global scripts + NPC data into the world
 *   /cnpcext sync force — force overwrite all files
 *   /cnpcext version  — show mod version
 *   /cnpcext commands — list all script-registered /command names
 *   /cnpcext command create <name> [argDefs] — create a persistent command (permission level 0)
 *   /cnpcext command delete <name> — delete a command
 *     argDefs format: space-separated "type:name" or "type:name=suggestion1,suggestion2"
 *   /cnpcext command list — list all script-registered commands
 *   /cnpcext cutscene create <name>       — create a new cutscene
 *   /cnpcext cutscene edit <name>         — open cutscene editor GUI
 *   /cnpcext cutscene play <name> [player] — play a cutscene
 *   /cnpcext cutscene stop [player]       — stop a player's cutscene
 *   /cnpcext cutscene delete <name>       — delete a cutscene
 *   /cnpcext cutscene list                — list all cutscenes
 */
public class ModCommands {

    /**
     * A single root literal is registered, and children hang off it with then(). A requires()
     * placed on a branch node guards every node beneath it, so the level-2 check on sync also
     * covers sync force. In command create, the greedy argdefs argument takes the rest of the
     * line, spaces included. Without it, the create node runs with an empty string, which
     * executeCommandCreate treats as no arguments.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.<class_2168>method_9247("cnpcext")
                .executes(ctx -> executeHelp(ctx.getSource()))

                .then(class_2170.<class_2168>method_9247("status")
                    .executes(ctx -> executeStatus(ctx.getSource())))

                .then(class_2170.<class_2168>method_9247("sync")
                    .requires(src -> src.method_9259(2))
                    .executes(ctx -> executeSync(ctx.getSource(), false))
                    .then(class_2170.<class_2168>method_9247("force")
                        .executes(ctx -> executeSync(ctx.getSource(), true))))

                .then(class_2170.<class_2168>method_9247("version")
                    .executes(ctx -> executeVersion(ctx.getSource())))

                .then(class_2170.<class_2168>method_9247("commands")
                    .executes(ctx -> {
                        class_2168 source = ctx.getSource();
                        Set<String> names = ScriptCommandRegistrar.getRegisteredNames();
                        // The header shows the count even when it is zero. Each name is captured
                        // by its own lambda, which is allowed because the enhanced-for variable is
                        // effectively final.
                        source.method_9226(() -> class_2561.method_43470("§e--- Script Commands (" + names.size() + ") ---"), false);
                        if (names.isEmpty()) {
                            source.method_9226(() -> class_2561.method_43470("§7No script commands registered"), false);
                        } else {
                            for (String name : names) {
                                source.method_9226(() -> class_2561.method_43470("§a  /" + name), false);
                            }
                        }
                        return 1;
                    }))

                .then(class_2170.<class_2168>method_9247("command")
                    .requires(src -> src.method_9259(2))
                    .then(class_2170.<class_2168>method_9247("create")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .then(class_2170.method_9244("argdefs", StringArgumentType.greedyString())
                                .executes(ctx -> executeCommandCreate(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "name"),
                                    StringArgumentType.getString(ctx, "argdefs"))))
                            .executes(ctx -> executeCommandCreate(ctx.getSource(),
                                StringArgumentType.getString(ctx, "name"), ""))))
                    .then(class_2170.<class_2168>method_9247("delete")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(
                                ScriptCommandRegistrar.getRegisteredNames(), builder))
                            .executes(ctx -> executeCommandDelete(ctx.getSource(),
                                StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.<class_2168>method_9247("list")
                        .executes(ctx -> {
                            // This is the same listing as /cnpcext commands, but it can only be
                            // reached through the level-2 command branch.
                            class_2168 source = ctx.getSource();
                            Set<String> names = ScriptCommandRegistrar.getRegisteredNames();
                            source.method_9226(() -> class_2561.method_43470("§e--- Script Commands (" + names.size() + ") ---"), false);
                            if (names.isEmpty()) {
                                source.method_9226(() -> class_2561.method_43470("§7No script commands registered"), false);
                            } else {
                                for (String name : names) {
                                    source.method_9226(() -> class_2561.method_43470("§a  /" + name), false);
                                }
                            }
                            return 1;
                        })))

                .then(class_2170.<class_2168>method_9247("cutscene")
                    .requires(src -> src.method_9259(2))
                    .then(class_2170.<class_2168>method_9247("create")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .executes(ctx -> executeCutsceneCreate(ctx.getSource(),
                                StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.<class_2168>method_9247("delete")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(
                                CutsceneRegistry.getNames(), builder))
                            .executes(ctx -> executeCutsceneDelete(ctx.getSource(),
                                StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.<class_2168>method_9247("list")
                        .executes(ctx -> executeCutsceneList(ctx.getSource())))
                    .then(class_2170.<class_2168>method_9247("edit")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(
                                CutsceneRegistry.getNames(), builder))
                            .executes(ctx -> executeCutsceneEdit(ctx.getSource(),
                                StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.<class_2168>method_9247("play")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(
                                CutsceneRegistry.getNames(), builder))
                            .executes(ctx -> executeCutscenePlay(ctx.getSource(),
                                StringArgumentType.getString(ctx, "name"), null))
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(ctx -> executeCutscenePlay(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "name"),
                                    class_2186.method_9315(ctx, "player"))))))
                    .then(class_2170.<class_2168>method_9247("stop")
                        .executes(ctx -> executeCutsceneStop(ctx.getSource(), null))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> executeCutsceneStop(ctx.getSource(),
                                class_2186.method_9315(ctx, "player"))))))
        );
    }

    /**
     * This is what a bare /cnpcext runs. It prints one line per top-level subcommand and always
     * returns 1.
     */
    private static int executeHelp(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470("§e--- QuaveLio v" + QuaveLio.VERSION + " ---"), false);
        source.method_9226(() -> class_2561.method_43470("§f/cnpcext status §7- Show mod status"), false);
        source.method_9226(() -> class_2561.method_43470("§f/cnpcext version §7- Show version"), false);
        source.method_9226(() -> class_2561.method_43470("§f/cnpcext commands §7- List script commands"), false);
        source.method_9226(() -> class_2561.method_43470("§f/cnpcext sync [force] §7- Sync global content"), false);
        source.method_9226(() -> class_2561.method_43470("§f/cnpcext command create|delete|list §7- Manage commands"), false);
        source.method_9226(() -> class_2561.method_43470("§f/cnpcext cutscene create|edit|delete|list|play|stop §7- Cutscenes"), false);
        return 1;
    }

    /**
     * Status is taken from the file system and the static config fields, not from anything loaded
     * in memory. A missing folder adds no line to the output, so the output can be shorter than
     * the full set of sections.
     */
    private static int executeStatus(class_2168 source) {
        MinecraftServer server = source.method_9211();
        Path worldDir = server.method_27050(class_5218.field_24188);
        // The presence of the marker alone decides the Yes/No line. Its contents are only echoed
        // as details, with blank lines skipped.
        Path flagFile = worldDir.resolve("quavelio_initialized");
        Path configRoot = FabricLoader.getInstance().getConfigDir().resolve("quavelio");

        source.method_9226(() -> class_2561.method_43470("§e--- QuaveLio Status ---"), false);

        // World init status
        if (Files.exists(flagFile)) {
            try {
                String content = Files.readString(flagFile, StandardCharsets.UTF_8);
                source.method_9226(() -> class_2561.method_43470("§aWorld initialized: §fYes"), false);
                // Splitting on \n leaves a trailing \r on CRLF lines, but trim() removes it before
                // the line is shown.
                for (String line : content.split("\n")) {
                    if (!line.isBlank()) {
                        String finalLine = line.trim();
                        source.method_9226(() -> class_2561.method_43470("§7  " + finalLine), false);
                    }
                }
            } catch (IOException e) {
                // A read failure still reports Yes, because the marker exists; only the detail
                // lines are lost.
                source.method_9226(() -> class_2561.method_43470("§aWorld initialized: §fYes (could not read details)"), false);
            }
        } else {
            source.method_9226(() -> class_2561.method_43470("§cWorld initialized: §fNo"), false);
        }

        // Global scripts count
        Path scriptsDir = configRoot.resolve("global_scripts");
        // The *.js glob is matched only against direct entries of the folder, not subfolders. If
        // the folder is missing or an IOException occurs, no scripts line is printed.
        if (Files.isDirectory(scriptsDir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(scriptsDir, "*.js")) {
                int count = 0;
                for (Path p : stream) count++;
                // The value is copied into a final local because count is reassigned in the loop,
                // and the lambda cannot capture a reassigned variable.
                int finalCount = count;
                source.method_9226(() -> class_2561.method_43470("§7Global scripts: §f" + finalCount + " .js files"), false);
            } catch (IOException e) {
                // ignore
            }
        }

        // Global NPC data count
        Path cnpcDir = configRoot.resolve("global_cnpc");
        // Unlike the scripts count, Files.walk descends into subfolders and counts regular files
        // at every depth. try-with-resources closes the stream, which holds directory handles
        // while it is open.
        if (Files.isDirectory(cnpcDir)) {
            try (Stream<Path> walk = Files.walk(cnpcDir)) {
                long count = walk.filter(Files::isRegularFile).count();
                source.method_9226(() -> class_2561.method_43470("§7Global NPC data: §f" + count + " files"), false);
            } catch (IOException e) {
                // ignore
            }
        }

        // Config info
        source.method_9226(() -> class_2561.method_43470(
            "§7Config: scripts=" + (ModConfig.enableGlobalScripts ? "§aON" : "§cOFF") +
            "§7, npcData=" + (ModConfig.enableGlobalNpcData ? "§aON" : "§cOFF") +
            "§7, overwrite=" + (ModConfig.overwriteExisting ? "§eYES" : "§fNO")
        ), false);

        // Always returns 1, whatever was missing or unreadable above.
        return 1;
    }

    /**
     * Both branches call processWorld with true as the second argument. Force only differs by
     * turning on ModConfig.overwriteExisting for the length of that one call.
     */
    private static int executeSync(class_2168 source, boolean force) {
        source.method_9226(() -> class_2561.method_43470(
            "§eSyncing global content" + (force ? " §c(force overwrite)" : "") + "§e..."), false);

        MinecraftServer server = source.method_9211();
        GlobalPreloader.PreloadResult result;
        if (force) {
            // Temporarily enable overwrite
            boolean wasOverwrite = ModConfig.overwriteExisting;
            try {
                // The flag is set inside the try so the finally restores the configured value even
                // if processWorld throws. Without that, a failed forced sync would leave overwrite
                // on for later syncs and for the status line.
                ModConfig.overwriteExisting = true;
                result = GlobalPreloader.processWorld(server, true);
            } finally {
                ModConfig.overwriteExisting = wasOverwrite;
            }
        } else {
            result = GlobalPreloader.processWorld(server, true);
        }

        // Only a result that was not skipped reports the copy counts. A skipped result gets the
        // hint to use force instead.
        if (result.skipped) {
            source.method_9226(() -> class_2561.method_43470(
                "§7World already initialized. Use §f/cnpcext sync force §7to overwrite."), false);
        } else {
            source.method_9226(() -> class_2561.method_43470(
                "§aSync complete: §f" + result.scriptsCopied + " scripts, " +
                result.npcFilesCopied + " NPC data files" +
                (result.scriptsRegistered ? " (scripts registered)" : "")), false);
        }
        return 1;
    }

    /**
     * The version comes from QuaveLio.VERSION; the game and loader part of the line is fixed text.
     */
    private static int executeVersion(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470(
            "§eQuaveLio §fv" + QuaveLio.VERSION + " §7-- MC 1.21.1 Fabric"), false);
        return 1;
    }

    // ── Command persistence commands ──

    private static int executeCommandCreate(class_2168 source, String name, String argDefs) {
        // Duplicates are refused before anything is built, so this path never replaces an existing
        // command's definition.
        if (ScriptCommandRegistrar.hasCommand(name)) {
            source.method_9213(class_2561.method_43470("§cCommand /" + name + " already exists!"));
            return 0;
        }

        JsonObject def = new JsonObject();
        // Every command created here gets permission 0, whatever level the creator has.
        def.addProperty("permission", 0);

        if (!argDefs.isEmpty()) {
            JsonArray args = parseArgDefs(argDefs);
            // args is added only when parsing produced at least one entry. For example, "foo bar",
            // which has no colon in any token, yields a definition with permission alone.
            if (args.size() > 0) {
                def.add("args", args);
            }
        }

        // Storing and registering the command are left to the registrar. A false return is
        // reported as a plain failure with no reason given.
        boolean success = ScriptCommandRegistrar.createPersistentCommand(name, def);
        if (success) {
            source.method_9226(() -> class_2561.method_43470("§aCreated command: §f/" + name), false);
            if (!argDefs.isEmpty()) {
                // This echoes the raw argdefs text, not the parsed result, so tokens that
                // parseArgDefs dropped still appear here.
                source.method_9226(() -> class_2561.method_43470("§7Args: " + argDefs), false);
            }
            source.method_9226(() -> class_2561.method_43470("§7Handle it in your player script's §fcustomCommand(e) §7function"), false);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("§cFailed to create command /" + name));
            return 0;
        }
    }

    private static int executeCommandDelete(class_2168 source, String name) {
        // Any false return from the registrar is shown to the user as not found.
        boolean success = ScriptCommandRegistrar.deleteCommand(name);
        if (success) {
            source.method_9226(() -> class_2561.method_43470("§aDeleted command: §f/" + name), false);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("§cCommand /" + name + " not found"));
            return 0;
        }
    }

    /**
     * Parse argument definitions string into a JsonArray.
     * Format: space-separated "type:name" or "type:name=suggestion1,suggestion2"
     *
     * For "integer" args: a value like "1-64" is read as min/max
     * Otherwise: comma-separated values become suggestions
     */
    private static JsonArray parseArgDefs(String input) {
        JsonArray args = new JsonArray();
        // Runs of whitespace count as one separator. A leading space would give an empty first
        // token, which has no colon and is then skipped.
        String[] tokens = input.split("\\s+");
        for (String token : tokens) {
            // The limit of 2 keeps any later colons in the name part: "string:a:b" gives type
            // string and name "a:b". A token with no colon is dropped without a message.
            String[] parts = token.split(":", 2);
            if (parts.length < 2) continue;

            // Only the type is lowercased, so "INTEGER:n" counts as integer, while the name keeps
            // its case.
            String type = parts[0].toLowerCase();
            String rest = parts[1];

            JsonObject arg = new JsonObject();
            arg.addProperty("type", type);

            // Check if there are suggestions/range after "="
            if (rest.contains("=")) {
                // Only the first = splits, so "string:mode=a=b" gives the name mode and the single
                // suggestion "a=b".
                String[] nameAndOpts = rest.split("=", 2);
                arg.addProperty("name", nameAndOpts[0]);

                // For integer types, check if it's a range (e.g. 1-64)
                if (type.equals("integer") && nameAndOpts[1].contains("-")) {
                    // The value splits at its first hyphen: "integer:count=1-64" gives min 1 and
                    // max 64. "integer:n=-5-5" splits into "" and "5-5", so the parse fails and no
                    // bounds are set.
                    String[] range = nameAndOpts[1].split("-", 2);
                    try {
                        // min is written before max is parsed, so "integer:n=3-x" keeps min 3 with
                        // no max.
                        arg.addProperty("min", Integer.parseInt(range[0]));
                        arg.addProperty("max", Integer.parseInt(range[1]));
                    } catch (NumberFormatException e) {
                        // Not a valid range, ignore bounds
                    }
                } else {
                    // Treat as comma-separated suggestions
                    JsonArray suggestions = new JsonArray();
                    // An integer value without a hyphen, such as "integer:n=5,10", also ends up
                    // here as suggestions. An empty value after = gives one empty-string
                    // suggestion.
                    for (String s : nameAndOpts[1].split(",")) {
                        suggestions.add(s.trim());
                    }
                    arg.add("suggestions", suggestions);
                }
            } else {
                // With no =, the whole rest is the name, so "string:" still adds an argument whose
                // name is empty.
                arg.addProperty("name", rest);
            }

            args.add(arg);
        }
        return args;
    }

    // ── Cutscene commands ──

    private static int executeCutsceneCreate(class_2168 source, String name) {
        // exists() is checked first so create() is only called for a new name. The error points
        // the user to the edit subcommand instead.
        if (CutsceneRegistry.exists(name)) {
            source.method_9213(class_2561.method_43470("§cCutscene '" + name + "' already exists! Use §f/cnpcext cutscene edit " + name));
            return 0;
        }

        CutsceneData data = CutsceneRegistry.create(name);
        // Feedback is sent before the editor is opened, so a source that is not a player still
        // gets the created message.
        source.method_9226(() -> class_2561.method_43470("§aCreated cutscene: §f" + name), false);

        // Try to open editor for the executing player
        if (source.method_9228() instanceof class_3222 player) {
            // Only a source whose entity is a class_3222 gets the editor. Other sources stop here
            // with the cutscene created but not opened.
            openCutsceneEditor(player, data);
        }

        return 1;
    }

    private static int executeCutsceneDelete(class_2168 source, String name) {
        // delete() both removes the cutscene and tells whether the name existed, so no separate
        // exists() check is made.
        if (CutsceneRegistry.delete(name)) {
            source.method_9226(() -> class_2561.method_43470("§aDeleted cutscene: §f" + name), false);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("§cCutscene '" + name + "' not found"));
            return 0;
        }
    }

    private static int executeCutsceneList(class_2168 source) {
        Collection<String> names = CutsceneRegistry.getNames();
        source.method_9226(() -> class_2561.method_43470("§e--- Cutscenes (" + names.size() + ") ---"), false);
        if (names.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("§7No cutscenes. Use §f/cnpcext cutscene create <name>"), false);
        } else {
            for (String n : names) {
                CutsceneData data = CutsceneRegistry.get(n);
                // A null from get() for a listed name is allowed and shown as 0 keyframes and
                // 0.0s, instead of failing the whole list.
                int kfCount = data != null ? data.getKeyframes().size() : 0;
                int duration = data != null ? data.totalDurationTicks() : 0;
                // Ticks are divided by 20 to give seconds, so 90 ticks show as 4.5s. The float
                // divisor matters: 90 / 20 in int math would give 4.
                float seconds = duration / 20f;
                source.method_9226(() -> class_2561.method_43470("§a  " + n + " §7- " + kfCount + " keyframes, " + String.format("%.1f", seconds) + "s"), false);
            }
        }
        return 1;
    }

    private static int executeCutsceneEdit(class_2168 source, String name) {
        CutsceneData data = CutsceneRegistry.get(name);
        if (data == null) {
            source.method_9213(class_2561.method_43470("§cCutscene '" + name + "' not found"));
            return 0;
        }

        // Unlike create, edit fails with 0 when the source is not a player, because the editor has
        // no one to open for. It returns 1 even if openCutsceneEditor finds no bridge and only
        // logs.
        if (source.method_9228() instanceof class_3222 player) {
            openCutsceneEditor(player, data);
            return 1;
        }

        source.method_9213(class_2561.method_43470("§cMust be run by a player"));
        return 0;
    }

    private static int executeCutscenePlay(class_2168 source, String name, class_3222 target) {
        CutsceneData data = CutsceneRegistry.get(name);
        if (data == null) {
            source.method_9213(class_2561.method_43470("§cCutscene '" + name + "' not found"));
            return 0;
        }

        // Empty cutscenes are refused before the target is even resolved, so play is never handed
        // a cutscene with no keyframes.
        if (data.getKeyframes().isEmpty()) {
            source.method_9213(class_2561.method_43470("§cCutscene '" + name + "' has no keyframes! Edit it first."));
            return 0;
        }

        // A null target means the player argument was left out, so the executing player is used
        // instead.
        if (target == null) {
            if (source.method_9228() instanceof class_3222 player) {
                target = player;
            } else {
                source.method_9213(class_2561.method_43470("§cMust specify a player or run as player"));
                return 0;
            }
        }

        // The cutscene's own keepPosition and bars apply, as in the editor's preview.
        CutsceneOptions options = CutsceneOptions.defaults();
        options.applyDataDefaults(data);
        // Unlike stop, this does not check isInCutscene first. How an already running cutscene is
        // handled is left to CutsceneManager.
        CutsceneManager.play(target, data, options);
        // target may have been reassigned above, so it is copied to a final local for the feedback
        // lambda.
        class_3222 finalTarget = target;
        source.method_9226(() -> class_2561.method_43470("§aPlaying cutscene '§f" + name + "§a' on §f" + finalTarget.method_5477().getString()), false);
        return 1;
    }

    private static int executeCutsceneStop(class_2168 source, class_3222 target) {
        if (target == null) {
            if (source.method_9228() instanceof class_3222 player) {
                target = player;
            } else {
                source.method_9213(class_2561.method_43470("§cMust specify a player or run as player"));
                return 0;
            }
        }

        // This check comes before stop(), so a player who is not in a cutscene gives an error and
        // 0 rather than a silent success.
        if (!CutsceneManager.isInCutscene(target)) {
            source.method_9213(class_2561.method_43470("§cThat player is not in a cutscene"));
            return 0;
        }

        CutsceneManager.stop(target);
        class_3222 finalTarget = target;
        source.method_9226(() -> class_2561.method_43470("§aStopped cutscene for §f" + finalTarget.method_5477().getString()), false);
        return 1;
    }

    private static void openCutsceneEditor(class_3222 player, CutsceneData data) {
        ClientBridgeAPI bridge = ScriptIntegration.getBridge(player);
        // Without a bridge the editor cannot open. The failure goes only to the server log, and
        // the command user sees nothing from here.
        if (bridge == null) {
            QuaveLio.LOGGER.error("[Cutscene] No client bridge for {}", player.method_5477().getString());
            return;
        }

        // Build the init data for the editor
        JsonObject initData = new JsonObject();
        initData.addProperty("cutsceneName", data.getName());
        // Keyframes are taken from the full toJson() output, so the editor gets the same keyframe
        // shape the data serializes to. The session is stored under method_5667's value before
        // openHtmlGui is called, so it already exists when the page is sent.
        initData.add("keyframes", data.toJson().getAsJsonArray("keyframes"));
        initData.addProperty("keepPosition", data.keepPosition);
        initData.addProperty("bars", data.bars);

        // Remember which cutscene this player is editing
        ScriptIntegration.storeCutsceneEditorSession(player.method_5667(), data);

        // Open the editor HTML
        bridge.openHtmlGui("cutscene_editor.html", 0, 0, initData.toString());
    }
}
