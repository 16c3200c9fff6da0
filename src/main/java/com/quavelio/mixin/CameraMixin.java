/*
 * While CutsceneCamera is active, overwrites the position and rotation that method_19321 has just
 * set up for the frame. CutsceneCamera is first advanced with the frame's partial tick. Its x, y,
 * z and yaw/pitch are then read back and written through the two shadowed setters.
 */
package com.quavelio.mixin;

import com.quavelio.client.CutsceneCamera;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow protected abstract void method_19327(double x, double y, double z);
    @Shadow protected abstract void method_19325(float yaw, float pitch);

    @Inject(method = "method_19321", at = @At("RETURN"))
    private void cnpcext$overrideCutsceneCamera(class_1922 level, class_1297 entity, boolean detached,
                                       boolean mirrored, float partialTick, CallbackInfo ci) {
        // Injecting at RETURN lets the normal values be computed first and only then replaced, so
        // the ordinary path is untouched when no cutscene runs.
        if (!CutsceneCamera.isActive()) return;

        CutsceneCamera.updateCamera(partialTick);
        method_19327(CutsceneCamera.getCamX(), CutsceneCamera.getCamY(), CutsceneCamera.getCamZ());
        method_19325(CutsceneCamera.getCamYaw(), CutsceneCamera.getCamPitch());
    }
}
