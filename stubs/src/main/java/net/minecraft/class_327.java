// Stand-in for Minecraft's TextRenderer (intermediary class_327); not the real class.
package net.minecraft;

public class class_327 {}
