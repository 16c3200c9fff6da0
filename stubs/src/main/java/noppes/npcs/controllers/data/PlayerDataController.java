// Stand-in for CustomNPCs' PlayerDataController; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.controllers.data;

import net.minecraft.class_3222;

public class PlayerDataController {
    private static final PlayerDataController INSTANCE = new PlayerDataController();

    public static PlayerDataController getInstance() { return INSTANCE; }

    public PlayerData getPlayerData(class_3222 player) { return PlayerData.get(player); }
}
