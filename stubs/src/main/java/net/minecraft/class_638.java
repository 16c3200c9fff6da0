// Stand-in for Minecraft's ClientWorld (intermediary class_638); not the real class.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_5455 registries = new class_5455();

    public class_5455 method_30349() { return registries; }

    /** The connected player is the one entity the client knows, under its server id. */
    public class_1297 method_8469(int id) {
        class_746 player = class_310.method_1551().field_1724;
        return player != null && player.serverPlayer.method_5628() == id ? player : null;
    }
}
