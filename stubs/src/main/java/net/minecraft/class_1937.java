// Stand-in for Minecraft's World (intermediary class_1937); not the real class.
package net.minecraft;

public abstract class class_1937 implements class_1922 {}
