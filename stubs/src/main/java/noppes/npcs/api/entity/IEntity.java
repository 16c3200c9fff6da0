// Stand-in for CustomNPCs' IEntity; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.api.entity;

import net.minecraft.class_1297;

public interface IEntity<T extends class_1297> {
    T getMCEntity();
}
