// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455); not the real class.
package net.minecraft;

public class class_5455 {}
