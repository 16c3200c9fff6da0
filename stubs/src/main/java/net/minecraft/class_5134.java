// Stand-in for Minecraft's EntityAttributes (intermediary class_5134); not the real class.
package net.minecraft;

public class class_5134 {
    public static final class_1320 field_23719 = new class_1320("movement_speed", 0.1);
}
