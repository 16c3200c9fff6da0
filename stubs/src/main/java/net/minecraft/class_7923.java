// Stand-in for Minecraft's Registries (intermediary class_7923); not the real class.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>("minecraft:air");
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>("minecraft:pig");

    static {
        // Holds only these few items and entity types, unlike Minecraft's registries.
        for (String id : new String[]{"air", "diamond", "stone", "apple", "diamond_sword", "bread"}) {
            field_41178.register("minecraft:" + id, new class_1792());
        }
        field_41177.register("minecraft:player", class_1299.create("player", null));
        for (String id : new String[]{"pig", "zombie", "villager", "armor_stand"}) {
            field_41177.register("minecraft:" + id, class_1299.create(id, class_1309::new));
        }
    }
}
