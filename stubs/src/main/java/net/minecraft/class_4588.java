// Stand-in for Minecraft's VertexConsumer (intermediary class_4588); not the real class.
package net.minecraft;

public interface class_4588 {
    class_4588 method_22913(float u, float v);

    class_4588 method_1336(int red, int green, int blue, int alpha);
}
