/*
 * Hooks the end of MCEFBrowser.onPaint and reports the browser to BrowserPaintTracker.markPainted
 * on every paint of the main view that carries at least one dirty rectangle.
 */
package com.quavelio.mixin;

import com.cinemamod.mcef.MCEFBrowser;
import com.quavelio.client.BrowserPaintTracker;

import java.awt.Rectangle;
import java.nio.ByteBuffer;

import org.cef.browser.CefBrowser;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MCEFBrowser.class, remap = false)
public class BrowserPaintTrackingMixin {

    @Inject(
            method = "onPaint(Lorg/cef/browser/CefBrowser;Z[Ljava/awt/Rectangle;Ljava/nio/ByteBuffer;II)V",
            at = @At("RETURN")
    )
    private void cnpcext$trackFirstPaint(CefBrowser browser, boolean popup, Rectangle[] dirtyRects,
                                          ByteBuffer buffer, int width, int height, CallbackInfo ci) {
        // Popup paints and paints with an empty dirty-rectangle array are not counted as the page
        // having painted.
        if (!popup && dirtyRects.length > 0) {
            // The cast through Object lets the mixin refer to itself as the target MCEFBrowser
            // instance at runtime.
            BrowserPaintTracker.markPainted((MCEFBrowser) (Object) this);
        }
    }
}
