// Stand-in for Minecraft's PlayerEntity (intermediary class_1657); not the real class.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1657 extends class_1309 {
    private final class_1656 abilities = new class_1656();

    public class_1657(String name) {
        super(class_1299.field_6097);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.eyeHeight = 1.62f;
    }

    public class_1656 method_31549() { return abilities; }

    public void method_7355() {}
}
