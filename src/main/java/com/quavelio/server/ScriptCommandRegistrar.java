/*
 * Lets scripts add slash commands to the server's Brigadier dispatcher while it runs, each
 * described by a JSON definition holding a permission level and an ordered argument list. All
 * definitions sit in one static map keyed by command name, next to the server reference stored by
 * setServer. Runtime commands carry a true _runtime flag, and only entries without it are written
 * to the world's commands.json, which loadPersistentCommands reads back on start. setServer must
 * come before any registration, because registration fails while no server is known. When a
 * command runs, its arguments are gathered into a JSON string and handed by reflection to each of
 * the calling player's script containers under the name customCommand.
 */
package com.quavelio.server;

import com.quavelio.QuaveLio;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Registers custom slash commands dynamically from CNPC scripts.
 *
 * Two modes:
 * 1. Runtime: registerCommand(name, jsonDef) — active during server session only
 * 2. Persistent: createPersistentCommand(name, jsonDef) — saved to commands.json, survives restart
 *
 * The required permission level is taken from the definition's "permission" field (default 0).
 */
public class ScriptCommandRegistrar {

    /**
     * Maps each command name to the definition it was registered with. It is the only record of
     * which commands are runtime and which persist, and the running command reads its argument
     * list from here rather than from the built tree.
     */
    private static final Map<String, JsonObject> registeredCommands = new ConcurrentHashMap<>();
    /**
     * Stays null until setServer is called; file, dispatcher and refresh operations then return
     * early or report failure.
     */
    private static MinecraftServer serverInstance;

    public static void setServer(MinecraftServer server) {
        // A new server starts from its own world's commands.json, without the last server's.
        if (server != serverInstance) registeredCommands.clear();
        serverInstance = server;
    }

    // ==================== PERSISTENT COMMANDS ====================

    /**
     * Get the path for persistent commands file.
     * Stored in: world_dir/customnpcs/quavelio/commands.json
     */
    private static Path getCommandsFile() {
        // A null path tells callers there is nothing to load or save yet.
        if (serverInstance == null) return null;
        Path worldDir = serverInstance.method_27050(class_5218.field_24188);
        return worldDir.resolve("customnpcs").resolve("quavelio").resolve("commands.json");
    }

    /**
     * Load persistent commands from commands.json and register them in Brigadier.
     */
    public static void loadPersistentCommands() {
        Path file = getCommandsFile();
        // A missing file is the normal first-run case and is not logged.
        if (file == null || !Files.exists(file)) return;

        try {
            String content = Files.readString(file, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(content).getAsJsonObject();

            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                String name = entry.getKey();
                JsonObject def = entry.getValue().getAsJsonObject();
                // Any value that is not a JSON object throws here, and the outer catch ends the
                // loop, so entries earlier in the file stay registered and later ones are skipped.
                registerCommandInternal(name, def, true);
            }

            if (!registeredCommands.isEmpty()) {
                // The count covers the whole map, so runtime commands registered before loading
                // are included.
                QuaveLio.LOGGER.info("Loaded {} persistent script commands", registeredCommands.size());
            }
        } catch (Exception e) {
            QuaveLio.LOGGER.error("Failed to load commands.json: {}", e.getMessage());
        }
    }

    /**
     * Save all persistent commands to commands.json.
     */
    private static void savePersistentCommands() {
        // The file is rebuilt from the map each time, so deletions and additions are both captured
        // by one full rewrite.
        Path file = getCommandsFile();
        if (file == null) return;

        try {
            Files.createDirectories(file.getParent());

            JsonObject root = new JsonObject();
            for (Map.Entry<String, JsonObject> entry : registeredCommands.entrySet()) {
                JsonObject def = entry.getValue();
                // Don't save runtime-only commands (marked with _runtime flag)
                if (def.has("_runtime") && def.get("_runtime").getAsBoolean()) {
                    continue;
                }
                // The copy lets the flag be stripped for the file without changing the definition
                // still held in the map. A definition whose _runtime is false is therefore saved
                // with no flag at all.
                JsonObject clean = def.deepCopy();
                clean.remove("_runtime");
                root.add(entry.getKey(), clean);
            }

            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            // Files.writeString truncates an existing file, so stale entries from an earlier save
            // do not survive.
            Files.writeString(file, gson.toJson(root), StandardCharsets.UTF_8);

        } catch (Exception e) {
            QuaveLio.LOGGER.error("Failed to save commands.json: {}", e.getMessage());
        }
    }

    /**
     * Create a persistent command (survives server restart).
     * Saves to commands.json AND registers immediately.
     */
    public static boolean createPersistentCommand(String name, JsonObject definition) {
        if (!validateName(name)) return false;
        // Unlike registerCommand, an existing name counts as failure here, so a script can tell
        // its definition was not the one stored.
        if (registeredCommands.containsKey(name)) return false;

        // Persistent = no _runtime flag
        boolean result = registerCommandInternal(name, definition, true);
        if (result) {
            // The file is written only after the command is in the map, because saving reads its
            // entries from the map.
            savePersistentCommands();
        }
        return result;
    }

    // ==================== RUNTIME COMMANDS ====================

    /**
     * Register a runtime command (active until server stops).
     * Lost on restart.
     */
    public static boolean registerCommand(String name, String jsonDefinition) {
        if (!validateName(name)) return false;
        // An existing name reports success without checking that its definition matches, which
        // makes repeated calls from a script on each load harmless.
        if (registeredCommands.containsKey(name)) return true;

        try {
            JsonObject def = JsonParser.parseString(jsonDefinition).getAsJsonObject();
            // The flag is stored in the definition itself, so savePersistentCommands and
            // clearRuntimeCommands can both recognise runtime entries from the map alone.
            def.addProperty("_runtime", true); // Mark as runtime-only
            return registerCommandInternal(name, def, true);
        } catch (Exception e) {
            QuaveLio.LOGGER.error("Failed to register command '{}': {}", name, e.getMessage());
            return false;
        }
    }

    /**
     * Delete a command (both runtime Brigadier + persistent file if exists).
     */
    public static boolean deleteCommand(String name) {
        // Unknown names return false and leave the file untouched.
        if (!registeredCommands.containsKey(name)) return false;

        // Remove from Brigadier (if server active)
        registeredCommands.remove(name);
        if (serverInstance != null) {
            CommandDispatcher<class_2168> dispatcher = serverInstance.method_3734().method_9235();
            dispatcher.getRoot().getChildren().removeIf(node -> node.getName().equals(name));
            // Removing from the children alone would leave the command runnable, because parsing
            // also looks it up in the literal map (see removeLiteral).
            removeLiteral(dispatcher.getRoot(), name);
            refreshCommandTrees();
        }

        // Remove from persistent file
        savePersistentCommands();

        // The file is rewritten even with no server, but getCommandsFile then returns null, so
        // only the map entry is dropped.
        QuaveLio.LOGGER.info("Deleted script command: /{}", name);
        return true;
    }

    // ==================== INTERNAL ====================

    private static boolean registerCommandInternal(String name, JsonObject def, boolean addToBrigadier) {
        // A duplicate returns true before the server check, so loading a file whose names are
        // already registered does not count as an error.
        if (registeredCommands.containsKey(name)) return true;
        if (serverInstance == null) return false;

        try {
            // The level is read once and captured by the requires predicate, so editing the stored
            // definition later does not change who may run the command.
            int permission = def.has("permission") ? def.get("permission").getAsInt() : 0;

            if (addToBrigadier) {
                CommandDispatcher<class_2168> dispatcher = serverInstance.method_3734().method_9235();

                LiteralArgumentBuilder<class_2168> command = class_2170.method_9247(name)
                        .requires(src -> src.method_9259(permission));

                if (def.has("args") && def.get("args").isJsonArray()) {
                    JsonArray args = def.getAsJsonArray("args");
                    // A present but empty array falls through to buildArgChain, which then behaves
                    // like the branch below.
                    buildArgChain(command, args, name);
                } else {
                    command.executes(ctx -> executeScriptCommand(ctx, name));
                }

                dispatcher.register(command);
                refreshCommandTrees();
            }

            // The map entry is added only after the dispatcher accepted the command, so any
            // exception while building leaves no record and returns false.
            registeredCommands.put(name, def);
            QuaveLio.LOGGER.info("Registered script command: /{}", name);
            return true;

        } catch (Exception e) {
            QuaveLio.LOGGER.error("Failed to register command '{}': {}", name, e.getMessage());
            return false;
        }
    }

    private static boolean validateName(String name) {
        if (name == null || name.isEmpty()) return false;
        // The name must start with a letter. For example, "warp_2" passes, while "2warp", "my-cmd"
        // and "a b" are rejected.
        if (!name.matches("[a-zA-Z][a-zA-Z0-9_]*")) {
            QuaveLio.LOGGER.warn("Invalid command name '{}' (alphanumeric + underscore only)", name);
            return false;
        }
        return true;
    }

    /**
     * The base literal executes as well, so for args [a, b] the forms /cmd, /cmd a and /cmd a b
     * all run the same handler; missing trailing arguments are simply absent from the JSON.
     */
    private static void buildArgChain(LiteralArgumentBuilder<class_2168> base, JsonArray args, String commandName) {
        if (args.isEmpty()) {
            base.executes(ctx -> executeScriptCommand(ctx, commandName));
            return;
        }
        base.then(buildArgNode(args, 0, commandName));
        base.executes(ctx -> executeScriptCommand(ctx, commandName));
    }

    private static RequiredArgumentBuilder<class_2168, ?> buildArgNode(JsonArray args, int index, String commandName) {
        // A definition without a "name" throws here, and registerCommandInternal catches it, so
        // the whole command is rejected.
        JsonObject argDef = args.get(index).getAsJsonObject();
        String argName = argDef.get("name").getAsString();
        String argType = argDef.has("type") ? argDef.get("type").getAsString() : "string";

        RequiredArgumentBuilder<class_2168, ?> node;

        switch (argType) {
            case "integer":
                // Without bounds the argument accepts the full int range; a min above max makes
                // the IntegerArgumentType call throw.
                int min = argDef.has("min") ? argDef.get("min").getAsInt() : Integer.MIN_VALUE;
                int max = argDef.has("max") ? argDef.get("max").getAsInt() : Integer.MAX_VALUE;
                node = class_2170.method_9244(argName, IntegerArgumentType.integer(min, max));
                break;
            case "player":
                node = class_2170.method_9244(argName, class_2186.method_9305());
                break;
            case "boolean":
                // A boolean is parsed as a single word with true/false offered as suggestions, so
                // any word is accepted and the script receives the text as typed.
                node = class_2170.method_9244(argName, StringArgumentType.word());
                node.suggests(
                        (ctx, builder) -> class_2172.method_9253(new String[]{"true", "false"}, builder));
                break;
            case "string":
            default:
                boolean greedy = argDef.has("greedy") && argDef.get("greedy").getAsBoolean();
                node = class_2170.method_9244(argName,
                        greedy ? StringArgumentType.greedyString() : StringArgumentType.word());
                if (argDef.has("suggestions") && argDef.get("suggestions").isJsonArray()) {
                    List<String> suggestions = new ArrayList<>();
                    for (JsonElement el : argDef.getAsJsonArray("suggestions")) {
                        suggestions.add(el.getAsString());
                    }
                    // The suggestions are copied once into an array that the lambda captures, so
                    // they are fixed when the command is registered.
                    String[] sugArray = suggestions.toArray(new String[0]);
                    node.suggests(
                            (ctx, builder) -> class_2172.method_9253(sugArray, builder));
                }
                break;
        }

        // Each argument node executes too, which is what makes every later argument optional.
        node.executes(ctx -> executeScriptCommand(ctx, commandName));
        // Recursion builds the chain one node per argument, so nesting depth equals the argument
        // count.
        if (index + 1 < args.size()) {
            node.then(buildArgNode(args, index + 1, commandName));
        }

        return node;
    }

    private static int executeScriptCommand(CommandContext<class_2168> ctx, String commandName)
            throws CommandSyntaxException {
        JsonObject argsJson = new JsonObject();

        // Arguments are read from the stored definition on every run, so a definition missing from
        // the map yields an empty JSON object.
        JsonObject def = registeredCommands.get(commandName);
        if (def != null && def.has("args") && def.get("args").isJsonArray()) {
            for (JsonElement argEl : def.getAsJsonArray("args")) {
                JsonObject argDef = argEl.getAsJsonObject();
                String argName = argDef.get("name").getAsString();
                String argType = argDef.has("type") ? argDef.get("type").getAsString() : "string";

                try {
                    switch (argType) {
                        case "integer":
                            argsJson.addProperty(argName, IntegerArgumentType.getInteger(ctx, argName));
                            break;
                        case "player":
                            class_3222 target = class_2186.method_9315(ctx, argName);
                            argsJson.addProperty(argName, target.method_5477().getString());
                            break;
                        case "boolean":
                        case "string":
                        default:
                            // Boolean and unknown types are read as plain strings, matching how
                            // buildArgNode registered them.
                            argsJson.addProperty(argName, StringArgumentType.getString(ctx, argName));
                            break;
                    }
                } catch (CommandSyntaxException e) {
                    // A given argument that fails, such as a player not online, fails the command.
                    throw e;
                } catch (Exception ignored) {}
            }
        }

        // Only players fire the event; other sources such as the console still get a result of 1
        // with no script call.
        class_3222 player = ctx.getSource().method_44023();
        if (player != null) {
            fireCustomCommandEvent(player, commandName, argsJson.toString());
        }

        return 1;
    }

    private static void fireCustomCommandEvent(class_3222 player, String command, String argsJson) {
        try {
            // The scripting classes are reached by name at run time, so if they are absent the
            // call fails and the error is logged here instead of breaking the command.
            Class<?> npcApiClass = Class.forName("noppes.npcs.api.NpcAPI");
            Object api = npcApiClass.getMethod("Instance").invoke(null);
            Object iPlayer = api.getClass().getMethod("getIEntity", class_1297.class).invoke(api, player);

            ScriptCommandEventWrapper wrapper = new ScriptCommandEventWrapper(iPlayer, command, argsJson);

            Class<?> playerDataClass = Class.forName("noppes.npcs.controllers.data.PlayerData");
            Object playerData = playerDataClass.getMethod("get", class_1657.class).invoke(null, player);

            // The private fields are opened with setAccessible because the script list is only
            // reachable through them.
            Field scriptDataField = playerData.getClass().getDeclaredField("scriptData");
            scriptDataField.setAccessible(true);
            Object scriptData = scriptDataField.get(playerData);

            Field scriptsField = scriptData.getClass().getDeclaredField("scripts");
            scriptsField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> scripts = (List<Object>) scriptsField.get(scriptData);

            // Each container gets its own try, so one container failing or lacking the hook is
            // logged at debug level and the rest still run.
            for (Object container : scripts) {
                try {
                    container.getClass().getMethod("run", String.class, Object.class)
                            .invoke(container, "customCommand", wrapper);
                } catch (Exception e) {
                    QuaveLio.LOGGER.debug("customCommand not handled: {}", e.getMessage());
                }
            }

        } catch (Exception e) {
            QuaveLio.LOGGER.error("Failed to fire customCommand: {}", e.getMessage());
        }
    }

    /**
     * Clear only runtime commands.
     * Persistent commands are kept in Brigadier.
     */
    public static void clearRuntimeCommands() {
        if (serverInstance == null) return;

        CommandDispatcher<class_2168> dispatcher = serverInstance.method_3734().method_9235();
        RootCommandNode<class_2168> root = dispatcher.getRoot();

        // Remove only runtime commands from Brigadier
        Iterator<Map.Entry<String, JsonObject>> it = registeredCommands.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, JsonObject> entry = it.next();
            if (entry.getValue().has("_runtime") && entry.getValue().get("_runtime").getAsBoolean()) {
                root.getChildren().removeIf(node -> node.getName().equals(entry.getKey()));
                removeLiteral(root, entry.getKey());
                it.remove();
            }
        }

        // The refresh runs once after all removals rather than once for each command.
        refreshCommandTrees();
    }

    /**
     * Brigadier keeps each literal child a second time in its "literals" map, which parsing reads,
     * and has no removal; a command taken only out of the children would still run.
     */
    private static void removeLiteral(RootCommandNode<class_2168> root, String name) {
        try {
            // The field is looked up on CommandNode, where it is declared, because
            // getDeclaredField on the root's own class would not find it.
            Field literals = CommandNode.class.getDeclaredField("literals");
            literals.setAccessible(true);
            ((Map<?, ?>) literals.get(root)).remove(name);
        } catch (ReflectiveOperationException e) {
            // On failure the command stays in the literal map even though it is gone from the
            // children and from this class's map.
            QuaveLio.LOGGER.error("Failed to remove command /{}: {}", name, e.getMessage());
        }
    }

    private static void refreshCommandTrees() {
        // Without a server there are no players to update, and the dispatcher change is the only
        // effect.
        if (serverInstance == null) return;
        for (class_3222 p : serverInstance.method_3760().method_14571()) {
            serverInstance.method_3734().method_9241(p);
        }
    }

    /**
     * The count includes both runtime and persistent commands.
     */
    public static int getRegisteredCount() { return registeredCommands.size(); }
    /**
     * The view is read-only but live, so it reflects later registrations and deletions.
     */
    public static Set<String> getRegisteredNames() { return Collections.unmodifiableSet(registeredCommands.keySet()); }
    public static boolean hasCommand(String name) { return registeredCommands.containsKey(name); }
}
