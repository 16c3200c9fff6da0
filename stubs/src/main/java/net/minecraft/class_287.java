// Stand-in for Minecraft's BufferBuilder (intermediary class_287); not the real class.
package net.minecraft;

/** Takes vertices and draws nothing. */
public class class_287 implements class_4588 {
    public class_4588 method_22912(float x, float y, float z) { return this; }

    @Override
    public class_4588 method_22913(float u, float v) { return this; }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }

    public class_9801 method_60794() { return new class_9801(); }
}
