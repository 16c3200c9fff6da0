// Stand-in for Minecraft's Entity (intermediary class_1297); not the real class.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_1297 {
    private static int nextId = 1;
    private final int id = nextId++;
    private final class_1299<?> type;
    protected UUID uuid = UUID.randomUUID();
    protected String name;
    protected float eyeHeight = 1.0f;
    private double x, y, z;
    private float pitch, yaw;

    public class_1297(class_1299<?> type) {
        this.type = type;
        this.name = type.method_35050();
    }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public class_1299<?> method_5864() { return type; }
    /**
     * Gives the entity type's translation key as literal text, where Minecraft gives a
     * translatable text of that key, so other entities show the raw key.
     */
    public class_2561 method_5477() { return class_2561.method_43470(name); }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36455() { return pitch; }
    public float method_36454() { return yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }

    public void method_5859(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_4050 method_18376() { return class_4050.field_18076; }
    /**
     * The pose is ignored, unlike Minecraft, which takes the eye height from the entity's
     * dimensions for that pose.
     */
    public float method_18381(class_4050 pose) { return eyeHeight; }
    public float method_5751() { return method_18381(method_18376()); }

    public boolean method_5662(class_2487 nbt) {
        nbt.method_10566("Pos", new class_2520.Value(List.of(new class_2520.Value(x), new class_2520.Value(y), new class_2520.Value(z))));
        nbt.method_10566("Rotation", new class_2520.Value(List.of(new class_2520.Value(yaw), new class_2520.Value(pitch))));
        nbt.method_10582("UUID", uuid.toString());
        return true;
    }

    void readNbt(class_2487 nbt) {
        List<Number> pos = new ArrayList<>();
        if (nbt.method_10580("Pos") instanceof class_2520.Value v && v.value() instanceof List<?> list) {
            for (Object o : list) pos.add(o instanceof class_2520.Value e && e.value() instanceof Number n ? n : 0);
        }
        if (pos.size() == 3) method_5859(pos.get(0).doubleValue(), pos.get(1).doubleValue(), pos.get(2).doubleValue());
    }
}
