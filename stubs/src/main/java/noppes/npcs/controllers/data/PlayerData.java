// Stand-in for CustomNPCs' PlayerData; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.controllers.data;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

import java.util.Map;
import java.util.WeakHashMap;

public class PlayerData {
    private static final Map<class_1657, PlayerData> DATA = new WeakHashMap<>();
    private final PlayerScriptData scriptData;

    private PlayerData(class_3222 player) { this.scriptData = new PlayerScriptData(player.field_13995); }

    public static PlayerData get(class_1657 player) {
        return DATA.computeIfAbsent(player, p -> new PlayerData((class_3222) p));
    }

    public PlayerScriptData getScriptHandler() { return scriptData; }
}
