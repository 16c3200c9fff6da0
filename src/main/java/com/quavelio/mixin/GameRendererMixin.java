/*
 * Two hooks on class_757 that only act while CutsceneCamera.isActive() is true. One replaces the
 * value returned by method_3196 with the player's configured option value. The other cancels
 * method_3172 before it does anything.
 */
package com.quavelio.mixin;

import com.quavelio.client.CutsceneCamera;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public class GameRendererMixin {

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void cnpcext$lockFovDuringCutscene(class_4184 camera, float partialTick,
                                      boolean useFovSetting, CallbackInfoReturnable<Double> cir) {
        // Only calls made with useFovSetting set are overridden; calls without it keep their
        // computed result even during a cutscene.
        if (CutsceneCamera.isActive() && useFovSetting) {
            // Lock FOV to the player's configured FOV
            double baseFov = class_310.method_1551().field_1690.method_41808().method_41753();
            cir.setReturnValue(baseFov);
        }
    }

    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideHandDuringCutscene(class_4184 camera, float partialTick,
                                       Matrix4f projectionMatrix, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole method body for that frame, not just part of it.
        if (CutsceneCamera.isActive()) {
            ci.cancel();
        }
    }
}
