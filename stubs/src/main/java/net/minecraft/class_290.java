// Stand-in for Minecraft's VertexFormats (intermediary class_290); not the real class.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1575 = new class_293();
}
