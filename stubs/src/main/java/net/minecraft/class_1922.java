// Stand-in for Minecraft's BlockView (intermediary class_1922); not the real class.
package net.minecraft;

public interface class_1922 {}
