// Stand-in for Minecraft's EntityPose (intermediary class_4050); not the real class.
package net.minecraft;

public enum class_4050 { field_18076 }
