// Stand-in for Minecraft's ShaderProgram (intermediary class_5944); not the real class.
package net.minecraft;

public class class_5944 {}
