// Stand-in for Minecraft's ServerPlayerInteractionManager (intermediary class_3225); not the real class.
package net.minecraft;

public class class_3225 {
    class_1934 gameMode = class_1934.SURVIVAL;

    public class_1934 method_14257() { return gameMode; }
}
