/*
 * Cancels a set of class_329 render methods at their start whenever HudElementManager reports the
 * matching element name as hidden. Each injected handler passes its own fixed element string and
 * its CallbackInfo to one shared helper, so the only state consulted is whatever HudElementManager
 * holds; nothing here records or changes which parts are hidden.
 */
package com.quavelio.mixin;

import com.quavelio.client.HudElementManager;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips each HUD part while HudElementManager has it hidden. The armor method is static, so its
 * handler is too.
 */
@Mixin(class_329.class)
public class InGameHudMixin {

    /**
     * Each element string must match the name under which HudElementManager marks that part
     * hidden, or this handler never skips it.
     */
    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideHotbar(CallbackInfo ci) { skipIfHidden("hotbar", ci); }

    @Inject(method = "method_1754", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideExperience(CallbackInfo ci) { skipIfHidden("experience", ci); }

    @Inject(method = "method_37298", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideHealth(CallbackInfo ci) { skipIfHidden("health", ci); }

    @Inject(method = "method_58478", at = @At("HEAD"), cancellable = true)
    private static void cnpcext$hideArmor(CallbackInfo ci) { skipIfHidden("armor", ci); }

    @Inject(method = "method_58477", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideFood(CallbackInfo ci) { skipIfHidden("food", ci); }

    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideCrosshair(CallbackInfo ci) { skipIfHidden("crosshair", ci); }

    @Inject(method = "method_1765", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideEffects(CallbackInfo ci) { skipIfHidden("effects", ci); }

    @Inject(method = "method_55800", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideActionbar(CallbackInfo ci) { skipIfHidden("actionbar", ci); }

    @Inject(method = "method_55802", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideChat(CallbackInfo ci) { skipIfHidden("chat", ci); }

    @Inject(method = "method_55803", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideScoreboard(CallbackInfo ci) { skipIfHidden("scoreboard", ci); }

    @Inject(method = "method_55804", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideTablist(CallbackInfo ci) { skipIfHidden("tablist", ci); }

    private static void skipIfHidden(String element, CallbackInfo ci) {
        if (HudElementManager.isHidden(element)) ci.cancel();
    }
}
