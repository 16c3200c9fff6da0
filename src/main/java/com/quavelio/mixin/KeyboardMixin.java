/*
 * Hands every keyboard event seen by class_309's method_1466 to the client script engine and, with
 * an action word and a key label, to OverlayManager; it never cancels, so the game still handles
 * the key.
 */
package com.quavelio.mixin;

import com.quavelio.client.ClientScriptEngine;
import com.quavelio.client.OverlayManager;

import net.minecraft.class_309;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public class KeyboardMixin {

    @Inject(method = "method_1466", at = @At("HEAD"))
    private void cnpcext$forwardKey(long window, int key, int scanCode, int action, int modifiers, CallbackInfo ci) {
        ClientScriptEngine.onKeyInput(key, scanCode, action, modifiers);

        // Each GLFW action is named as KeyEvent names it.
        String actionName = action == GLFW.GLFW_PRESS ? "pressed" : action == GLFW.GLFW_RELEASE ? "released" : "held";
        // glfwGetKeyName gives null for keys without a printable name, so the key code's digits
        // are sent instead, e.g. key 256 goes out as "256".
        String keyName = GLFW.glfwGetKeyName(key, scanCode);
        OverlayManager.broadcastKeyAction(actionName, key, keyName != null ? keyName : String.valueOf(key));
    }
}
