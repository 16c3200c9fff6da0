// Stand-in for Minecraft's ItemStack (intermediary class_1799); not the real class.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }

    /** Reads {id, count}; an unknown or missing item gives the empty stack. */
    public static class_1799 method_57359(class_5455 registries, class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        if (id == null) return field_8037;
        return new class_1799(class_7923.field_41178.method_10223(id), nbt.method_10545("count") ? nbt.method_10550("count") : 1);
    }

    @Override
    public String toString() { return count + " " + class_7923.field_41178.method_10221(item); }
}
