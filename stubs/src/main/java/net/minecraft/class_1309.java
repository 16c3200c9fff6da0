// Stand-in for Minecraft's LivingEntity (intermediary class_1309); not the real class.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    public final class_8080 field_42108 = new class_8080();
    public float field_6251;
    private final Map<class_1320, class_1324> attributes = new HashMap<>();

    public class_1309(class_1299<?> type) { super(type); }

    public class_1324 method_5996(class_1320 attribute) {
        // Creates an instance for any attribute, where Minecraft gives null for attributes the
        // entity does not have.
        return attributes.computeIfAbsent(attribute, class_1324::new);
    }
}
