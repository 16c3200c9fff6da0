// Stand-in for Minecraft's BufferRenderer (intermediary class_286); not the real class.
package net.minecraft;

public class class_286 {
    public static void method_43433(class_9801 buffer) {}
}
