// Stand-in for Minecraft's ResourcePackProfile (intermediary class_3288); not the real class.
package net.minecraft;

public record class_3288(String method_14463) {}
