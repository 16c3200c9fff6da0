// Stand-in for Minecraft's EntityAttributeInstance (intermediary class_1324); not the real class.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final double baseValue;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(class_1320 attribute) { this.baseValue = attribute.defaultValue(); }

    public void method_26835(class_1322 modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), modifier);
    }

    public void method_6200(class_2960 id) { modifiers.remove(id); }

    /** The value after every modifier: added values, then base multipliers, then total multipliers. */
    public double method_6194() {
        double value = baseValue;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6328) value += m.value();
        double result = value;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6330) result += value * m.value();
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6331) result *= 1.0 + m.value();
        // Not clamped here, unlike Minecraft, which clamps the result to the attribute's range.
        return result;
    }
}
