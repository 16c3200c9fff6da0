// Stand-in for Minecraft's ConnectScreen (intermediary class_412); not the real class.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Connecting to any address joins the in-process server, whose world is <game dir>/server. */
public class class_412 {
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
                                    boolean quickPlay, class_9112 cookieStorage) {
        System.out.println("[Connect] Connecting to " + address);
        client.joinWorld(new MinecraftServer(client.gameDir().resolve("server")));
    }
}
