// Stand-in for Minecraft's EntitySelector (intermediary class_2300); not the real class.
package net.minecraft;

/** Selects one player by name. */
public record class_2300(String playerName) {}
