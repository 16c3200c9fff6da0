// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779); not the real class.
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    float method_60638();
}
