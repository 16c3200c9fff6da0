// Stand-in for CustomNPCs' PlayerWrapper; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.api.wrapper;

import net.minecraft.class_3222;
import noppes.npcs.api.entity.IPlayer;

public class PlayerWrapper<T extends class_3222> extends EntityWrapper<T> implements IPlayer<T> {
    public PlayerWrapper(T player) { super(player); }
}
