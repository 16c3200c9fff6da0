// Stand-in for Mojang's RenderSystem; not the real class. Draws nothing; notes the textures bound in a frame.
package com.mojang.blaze3d.systems;

import net.minecraft.class_5944;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class RenderSystem {
    private static final List<Integer> boundTextures = new ArrayList<>();

    public static void beginFrame() { boundTextures.clear(); }

    public static List<Integer> boundTextures() { return boundTextures; }

    public static void setShaderTexture(int unit, int textureId) {
        if (textureId != 0) boundTextures.add(textureId);
    }

    public static void disableDepthTest() {}
    public static void enableDepthTest() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void setShader(Supplier<class_5944> shader) {}
}
