// Stand-in for CustomNPCs' NpcAPI; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.api;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import noppes.npcs.api.entity.IEntity;
import noppes.npcs.api.wrapper.EntityWrapper;
import noppes.npcs.api.wrapper.PlayerWrapper;

import java.util.Map;
import java.util.WeakHashMap;

public class NpcAPI {
    private static final NpcAPI INSTANCE = new NpcAPI();
    private final Map<class_1297, IEntity<?>> wrappers = new WeakHashMap<>();

    public static NpcAPI Instance() { return INSTANCE; }

    /** The script wrapper of an entity: a player wrapper for players. */
    public IEntity<?> getIEntity(class_1297 entity) {
        return wrappers.computeIfAbsent(entity, e -> e instanceof class_3222 p ? new PlayerWrapper<>(p) : new EntityWrapper<>(e));
    }
}
