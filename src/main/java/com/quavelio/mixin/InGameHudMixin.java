package com.quavelio.mixin;

import com.quavelio.client.HudElementManager;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips each HUD part while HudElementManager has it hidden.
 */
@Mixin(class_329.class)
public class InGameHudMixin {

    @Inject(method = "renderHotbar", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideHotbar(CallbackInfo ci) { skipIfHidden("hotbar", ci); }

    @Inject(method = "renderExperienceBar", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideExperience(CallbackInfo ci) { skipIfHidden("experience", ci); }

    @Inject(method = "renderHealthBar", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideHealth(CallbackInfo ci) { skipIfHidden("health", ci); }

    @Inject(method = "renderArmor", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideArmor(CallbackInfo ci) { skipIfHidden("armor", ci); }

    @Inject(method = "renderFood", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideFood(CallbackInfo ci) { skipIfHidden("food", ci); }

    @Inject(method = "renderCrosshair", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideCrosshair(CallbackInfo ci) { skipIfHidden("crosshair", ci); }

    @Inject(method = "renderStatusEffectOverlay", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideEffects(CallbackInfo ci) { skipIfHidden("effects", ci); }

    @Inject(method = "renderOverlayMessage", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideActionbar(CallbackInfo ci) { skipIfHidden("actionbar", ci); }

    @Inject(method = "renderChat", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideChat(CallbackInfo ci) { skipIfHidden("chat", ci); }

    @Inject(method = "renderScoreboardSidebar", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideScoreboard(CallbackInfo ci) { skipIfHidden("scoreboard", ci); }

    @Inject(method = "renderPlayerList", at = @At("HEAD"), cancellable = true)
    private void cnpcext$hideTablist(CallbackInfo ci) { skipIfHidden("tablist", ci); }

    private static void skipIfHidden(String element, CallbackInfo ci) {
        if (HudElementManager.isHidden(element)) ci.cancel();
    }
}
