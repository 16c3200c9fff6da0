// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222); not the real class.
package net.minecraft;

public class class_3222 extends class_1657 {
    public final net.minecraft.server.MinecraftServer field_13995;
    public final class_3225 field_13974 = new class_3225();

    public class_3222(net.minecraft.server.MinecraftServer server, String name) {
        super(name);
        this.field_13995 = server;
        method_5859(0.5, 64.0, 0.5);
    }

    public void method_43496(class_2561 message) {
        System.out.println("[Chat] " + message.getString().replaceAll("§.", ""));
    }

    /**
     * Always true here; Minecraft returns false when the mode is unchanged.
     */
    public boolean method_7336(class_1934 gameMode) {
        field_13974.gameMode = gameMode;
        return true;
    }
}
