// Stand-in for CustomNPCs' EntityWrapper; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.api.wrapper;

import net.minecraft.class_1297;
import noppes.npcs.api.entity.IEntity;

public class EntityWrapper<T extends class_1297> implements IEntity<T> {
    private final T entity;

    public EntityWrapper(T entity) { this.entity = entity; }

    @Override
    public T getMCEntity() { return entity; }
}
