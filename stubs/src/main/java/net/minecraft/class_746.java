// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746); not the real class.
package net.minecraft;

/** The client's copy of the connected player; the game keeps its position in step with the server's. */
public class class_746 extends class_1657 {
    final class_3222 serverPlayer;

    public class_746(class_3222 serverPlayer) {
        super(serverPlayer.method_5477().getString());
        this.serverPlayer = serverPlayer;
        sync();
    }

    void sync() {
        method_5859(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        method_36457(serverPlayer.method_36455());
        method_36456(serverPlayer.method_36454());
    }
}
