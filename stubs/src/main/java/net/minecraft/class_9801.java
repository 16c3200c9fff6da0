// Stand-in for Minecraft's BuiltBuffer (intermediary class_9801); not the real class.
package net.minecraft;

public class class_9801 {}
