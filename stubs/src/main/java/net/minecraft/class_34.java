// Stand-in for Minecraft's LevelSummary (intermediary class_34); not the real class.
package net.minecraft;

public record class_34(String method_248) {}
