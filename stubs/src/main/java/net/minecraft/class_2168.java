// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168); not the real class.
package net.minecraft;

import java.util.function.Supplier;

/** A player's or the console's command source; feedback and errors reach the player's chat or the console. */
public class class_2168 {
    private final net.minecraft.server.MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(net.minecraft.server.MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public boolean method_9259(int level) { return this.level >= level; }
    public net.minecraft.server.MinecraftServer method_9211() { return server; }
    public class_1297 method_9228() { return player; }
    public class_3222 method_44023() { return player; }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { send(feedback.get().getString()); }

    public void method_9213(class_2561 message) { send("§c" + message.getString()); }

    private void send(String text) {
        if (player != null) player.method_43496(class_2561.method_43470(text));
        else System.out.println("[Server] " + text.replaceAll("§.", ""));
    }
}
