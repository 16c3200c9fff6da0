// Stand-in for Minecraft's GameMode (intermediary class_1934); not the real class.
package net.minecraft;

public enum class_1934 {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public int method_8379() { return ordinal(); }

    public static class_1934 method_8384(int id) {
        return id >= 0 && id < values().length ? values()[id] : SURVIVAL;
    }
}
