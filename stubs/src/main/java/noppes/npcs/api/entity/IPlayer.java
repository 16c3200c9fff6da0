// Stand-in for CustomNPCs' IPlayer; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.api.entity;

import net.minecraft.class_3222;

public interface IPlayer<T extends class_3222> extends IEntity<T> {}
