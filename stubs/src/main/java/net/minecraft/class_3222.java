// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222); not the real class.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3222 extends class_1657 {
    public final net.minecraft.server.MinecraftServer field_13995;
    public final class_3225 field_13974 = new class_3225();
    /** Chat lines this player was sent, colour codes removed. */
    public final List<String> chat = new ArrayList<>();

    public class_3222(net.minecraft.server.MinecraftServer server, String name) {
        super(name);
        this.field_13995 = server;
        method_5859(0.5, 64.0, 0.5);
    }

    public void method_43496(class_2561 message) {
        String line = message.getString().replaceAll("§.", "");
        chat.add(line);
        System.out.println("[Chat] " + line);
    }

    public boolean method_7336(class_1934 gameMode) {
        field_13974.gameMode = gameMode;
        return true;
    }
}
