// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634); not the real class.
package net.minecraft;

/** The client's end of the in-process connection, playing as the given server player. */
public record class_634(class_3222 serverPlayer) {}
