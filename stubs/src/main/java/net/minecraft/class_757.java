// Stand-in for Minecraft's GameRenderer (intermediary class_757); not the real class.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import org.joml.Matrix4f;

/** One frame: camera, FOV, hand, HUD with its callbacks, then the open screen; nothing is drawn for real. */
public class class_757 {
    public final class_4184 camera = new class_4184();
    public double lastFov;
    public boolean handDrawn;
    public class_332 lastFrame = new class_332();

    public static class_5944 method_34543() { return new class_5944(); }

    /** The FOV option, narrowed or widened by the player's movement speed as the game does. */
    public double method_3196(class_4184 camera, float tickDelta, boolean changingFov) {
        class_310 client = class_310.method_1551();
        double fov = client.field_1690.method_41808().method_41753();
        if (changingFov && client.field_1724 != null) {
            fov *= (client.field_1724.serverPlayer.method_5996(class_5134.field_23719).method_6194() / 0.1 + 1.0) / 2.0;
        }
        return fov;
    }

    public void method_3172(class_4184 camera, float tickDelta, Matrix4f matrix) { handDrawn = true; }

    public void method_3192(class_9779 tickCounter, boolean tick) {
        class_310 client = class_310.method_1551();
        class_332 graphics = new class_332();
        RenderSystem.beginFrame();
        handDrawn = false;
        client.inGameHud.drawn.clear();
        float delta = tickCounter.method_60638();
        if (client.field_1687 != null && client.field_1724 != null) {
            camera.method_19321(client.field_1687, client.field_1724, false, false, delta);
            lastFov = method_3196(camera, delta, true);
            method_3172(camera, delta, new Matrix4f());
            client.inGameHud.method_1753(graphics, tickCounter);
            HudRenderCallback.EVENT.invoker().onHudRender(graphics, tickCounter);
        }
        if (client.field_1755 != null) client.field_1755.method_25394(graphics, 0, 0, delta);
        lastFrame = graphics;
    }
}
