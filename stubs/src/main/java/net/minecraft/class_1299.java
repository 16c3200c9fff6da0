// Stand-in for Minecraft's EntityType (intermediary class_1299); not the real class.
package net.minecraft;

import java.util.Optional;
import java.util.function.Function;

public class class_1299<T extends class_1297> {
    public static final class_1299<?> field_6097 = class_7923.field_41177.method_10223(class_2960.method_12829("minecraft:player"));

    private final String name;
    private final Function<class_1299<?>, T> factory;

    private class_1299(String name, Function<class_1299<?>, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    static <T extends class_1297> class_1299<T> create(String name, Function<class_1299<?>, T> factory) {
        return new class_1299<>(name, factory);
    }

    public String method_35050() { return "entity.minecraft." + name; }

    /** Builds an entity of the NBT's "id" type at its "Pos", without adding it to any world. */
    public static Optional<class_1297> method_5892(class_2487 nbt, class_1937 world) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        if (id == null || !class_7923.field_41177.method_10221(class_7923.field_41177.method_10223(id)).equals(id)) return Optional.empty();
        class_1299<?> type = class_7923.field_41177.method_10223(id);
        if (type.factory == null) return Optional.empty();
        class_1297 entity = type.factory.apply(type);
        entity.readNbt(nbt);
        return Optional.of(entity);
    }
}
