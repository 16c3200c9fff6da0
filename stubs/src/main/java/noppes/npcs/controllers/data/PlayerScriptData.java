// Stand-in for CustomNPCs' PlayerScriptData; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.controllers.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;
import noppes.npcs.controllers.ScriptContainer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The player scripts of a world: each Scripts[] tab of player_scripts.json is one container. */
public class PlayerScriptData {
    private final List<ScriptContainer> scripts = new ArrayList<>();

    PlayerScriptData(MinecraftServer server) {
        Path dir = server.method_27050(class_5218.field_24188).resolve("customnpcs/scripts");
        Path file = dir.resolve("player_scripts.json");
        if (!Files.exists(file)) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!root.has("Scripts")) return;
            for (JsonElement tab : root.getAsJsonArray("Scripts")) {
                StringBuilder code = new StringBuilder();
                JsonObject tabObj = tab.getAsJsonObject();
                if (tabObj.has("ScriptList")) {
                    for (JsonElement line : tabObj.getAsJsonArray("ScriptList")) {
                        String name = line.getAsJsonObject().get("Line").getAsString();
                        code.append(Files.readString(dir.resolve("ecmascript").resolve(name), StandardCharsets.UTF_8)).append('\n');
                    }
                }
                if (tabObj.has("Script")) code.append(tabObj.get("Script").getAsString());
                scripts.add(new ScriptContainer(code.toString()));
            }
        } catch (Exception e) {
            System.out.println("[CustomNPCs] Could not load player scripts: " + e.getMessage());
        }
    }

    public void run(String hook, Object event) {
        for (ScriptContainer container : scripts) container.run(hook, event);
    }
}
