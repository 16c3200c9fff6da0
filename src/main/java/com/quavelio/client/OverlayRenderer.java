package com.quavelio.client;

import com.cinemamod.mcef.MCEF;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import noppes.npcs.client.gui.custom.components.CustomGuiEntityDisplay;

/**
 * Renders all active HtmlOverlays as a HUD layer on top of the game.
 *
 * Also drives MCEF's MessageLoop so browsers process events and re-render.
 */
@Environment(EnvType.CLIENT)
public class OverlayRenderer implements HudRenderCallback {

    /**
     * Each call adds another listener, so registering twice would draw every overlay twice per
     * frame.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(new OverlayRenderer());
    }

    @Override
    public void onHudRender(class_332 graphics, class_9779 tickCounter) {
        // Pump MCEF MessageLoop once per frame.
        try {
            // The message loop is pumped only after MCEF is up. Any exception is dropped so a pump
            // failure never stops this frame's overlays from drawing.
            if (MCEF.isInitialized()) {
                MCEF.getApp().getHandle().N_DoMessageLoopWork();
            }
        } catch (Exception ignored) {}

        for (HtmlOverlay overlay : OverlayManager.getActiveOverlays()) {
            if (!overlay.isVisible() || !overlay.isInitialized()) continue;

            // This runs before the texture ID and the size are read, so the quad below uses the
            // values after any resize.
            overlay.checkResize();

            int textureId = overlay.getTextureID();
            // Texture name 0 means nothing is bound, so the overlay is skipped until its browser
            // has produced a texture.
            if (textureId == 0) continue;

            int alpha = overlay.getFadeAlpha();
            // At alpha 0 nothing is drawn, not even items or entities.
            if (alpha <= 0) continue; // fully faded out

            int sx = overlay.getScreenX();
            int sy = overlay.getScreenY();
            int sw = overlay.getWidth();
            int sh = overlay.getHeight();

            // Render the browser texture as a quad with fade alpha
            RenderSystem.disableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(class_757::method_34543);
            RenderSystem.setShaderTexture(0, textureId);

            class_289 t = class_289.method_1348();
            class_287 buffer = t.method_60827(
                    class_293.class_5596.field_27382,
                    class_290.field_1575);
            // Corners go bottom-left, bottom-right, top-right, top-left. The V coordinate is 1 at
            // sy + sh and 0 at sy, so the texture's top row lands at the top. Alpha is set per
            // vertex, which applies the fade.
            buffer.method_22912(sx, sy + sh, 0.0f).method_22913(0.0f, 1.0f).method_1336(255, 255, 255, alpha);
            buffer.method_22912(sx + sw, sy + sh, 0.0f).method_22913(1.0f, 1.0f).method_1336(255, 255, 255, alpha);
            buffer.method_22912(sx + sw, sy, 0.0f).method_22913(1.0f, 0.0f).method_1336(255, 255, 255, alpha);
            buffer.method_22912(sx, sy, 0.0f).method_22913(0.0f, 0.0f).method_1336(255, 255, 255, alpha);
            class_286.method_43433(buffer.method_60794());

            // This unbinds the texture and restores blend and depth state, so later HUD drawing is
            // not affected by this quad.
            RenderSystem.setShaderTexture(0, 0);
            RenderSystem.disableBlend();
            RenderSystem.enableDepthTest();

            // Only render items/entities when fully opaque (not during fade)
            if (alpha >= 255) {
                renderItemOverlays(graphics, overlay, sx, sy);
                renderEntityOverlays(graphics, overlay, sx, sy);
            }
        }
    }

    /**
     * Render 3D entity models at positions specified in the overlay's data panel.
     * Each entry has a slot number; the actual entity is looked up from either
     * the overlay's entity map or its entity-ID map.
     * Entries are CSS-pixel values; conversion to screen pixels uses the same
     * ratio as renderItemOverlays.
     */
    private void renderEntityOverlays(class_332 graphics, HtmlOverlay overlay,
                                      int overlayX, int overlayY) {
        List<HtmlOverlay.OverlayEntry> positions = overlay.getOverlayPositions();
        if (positions.isEmpty()) return;

        Map<Integer, Integer> entityIds = overlay.getOverlayEntityIds();
        Map<Integer, class_1297> nbtEntities = overlay.getOverlayEntities();
        if (entityIds.isEmpty() && nbtEntities.isEmpty()) return;

        Map<Integer, BrowserGuiScreen.EntityDisplayOpts> entityOpts =
                overlay.getOverlayEntityOpts();

        class_310 mc = class_310.method_1551();
        // Entry values are divided by the GUI scale and truncated. For example, x = 125 at scale 3
        // gives 41 px from the overlay's left edge.
        double scale = mc.method_22683().method_4495();

        for (HtmlOverlay.OverlayEntry entry : positions) {
            if (!"entity".equals(entry.type)) continue;

            // Resolve the entity: prefer NBT-based, fallback to world entity ID
            class_1297 entity = nbtEntities.get(entry.slot);
            if (entity == null) {
                Integer entityId = entityIds.get(entry.slot);
                // With no world loaded, ID lookups are skipped and the entry is not drawn.
                if (entityId != null && mc.field_1687 != null) {
                    entity = mc.field_1687.method_8469(entityId);
                }
            }
            if (entity == null) continue;

            // Convert CSS pixels to screen pixels
            int ex = overlayX + (int)(entry.x / scale);
            int ey = overlayY + (int)(entry.y / scale);
            int ew = (int)(entry.w / scale);
            // eh also sets the model scale below as eh / 55, so a box 110 screen px tall draws at
            // scale 2.0.
            int eh = (int)(entry.h / scale);

            // Scale entity model to fit the display area height
            float entityScale = eh / 55.0f;

            // Read per-entity display options (defaults if none set)
            BrowserGuiScreen.EntityDisplayOpts opts =
                    entityOpts.getOrDefault(entry.slot, new BrowserGuiScreen.EntityDisplayOpts());

            // If animation is off, freeze walk animation and attack swing by
            // zeroing their fields for this draw.
            float savedLimbSpeed = 0;
            float savedAtkTime = 0;
            boolean isLiving = entity instanceof class_1309;
            class_1309 living = isLiving ? (class_1309) entity : null;
            // With animation off, limb speed and attack time are zeroed for this draw only. The
            // real values are saved first.
            if (!opts.animate && isLiving) {
                savedLimbSpeed = living.field_42108.method_48566();
                savedAtkTime = living.field_6251;
                living.field_42108.method_48567(0.0f);
                living.field_6251 = 0;
            }

            // A failing entity is skipped so the rest still draw. Because the exception is caught,
            // the restore below always runs.
            try {
                // Reuse the CustomNPCs entity renderer
                CustomGuiEntityDisplay.drawEntity(
                        graphics, entity,
                        ew / 2, eh,
                        entityScale, opts.rotation,
                        0, 0,
                        ex, ey,
                        opts.followCursor
                );
            } catch (Exception ignored) {
                // Entity rendering can fail for incompatible entity types — skip silently
            }

            // Restore animation fields
            if (!opts.animate && isLiving) {
                // The same condition as the zeroing above, so only values that were saved get
                // written back.
                living.field_42108.method_48567(savedLimbSpeed);
                living.field_6251 = savedAtkTime;
            }
        }
    }

    /**
     * Render Minecraft items at positions specified in the overlay's data panel.
     * Each entry has a slot number and pixel position (in CSS coordinates).
     * Items are rendered using Minecraft's native item renderer.
     */
    private void renderItemOverlays(class_332 graphics, HtmlOverlay overlay,
                                    int overlayX, int overlayY) {
        List<HtmlOverlay.OverlayEntry> positions = overlay.getOverlayPositions();
        if (positions.isEmpty()) return;

        Map<Integer, class_1799> items = overlay.getOverlayItems();
        if (items.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        // CSS pixels are divided by the gui scale to get screen coordinates
        double scale = mc.method_22683().method_4495();

        // Set scissor clip so items are constrained to the clip rect
        boolean clipping = overlay.hasClipRect();
        // The clip rect is converted from CSS pixels the same way as the entries. The scissor
        // stays active for every item in the loop.
        if (clipping) {
            int cx = overlayX + (int)(overlay.getClipX() / scale);
            int cy = overlayY + (int)(overlay.getClipY() / scale);
            int cw = (int)(overlay.getClipW() / scale);
            int ch = (int)(overlay.getClipH() / scale);
            // The scissor takes two corners, so width and height are added to the origin.
            graphics.method_44379(cx, cy, cx + cw, cy + ch);
        }

        for (HtmlOverlay.OverlayEntry entry : positions) {
            if (!"item".equals(entry.type)) continue;

            class_1799 stack = items.get(entry.slot);
            // Slots with no stack or an empty stack are skipped.
            if (stack == null || stack.method_7960()) continue;

            // Convert CSS pixels to screen pixels
            int ix = overlayX + (int)(entry.x / scale);
            int iy = overlayY + (int)(entry.y / scale);
            int iw = (int)(entry.w / scale);
            int ih = (int)(entry.h / scale);

            float sc = entry.scale;
            // A scale of exactly 1, zero or a negative value uses the unscaled path.
            if (sc != 1.0f && sc > 0) {
                // Scaled: pose-stack scaling around the center of the bounding box
                int cx = ix + iw / 2;
                int cy = iy + ih / 2;
                graphics.method_51448().method_22903();
                // Translate to the box centre, then scale, so drawing at (-8, -8) keeps the 16x16
                // icon centred at any scale. The pose push and pop confine the transform to this
                // item.
                graphics.method_51448().method_46416(cx, cy, 0);
                graphics.method_51448().method_22905(sc, sc, 1.0f);
                // Render item + decorations at origin (item is 16x16 centered)
                graphics.method_51427(stack, -8, -8);
                graphics.method_51431(mc.field_1772, stack, -8, -8);
                graphics.method_51448().method_22909();
            } else {
                // Unscaled: center the 16x16 item in the bounding box
                int renderX = ix + (iw - 16) / 2;
                int renderY = iy + (ih - 16) / 2;

                // Render item icon
                graphics.method_51427(stack, renderX, renderY);
                // Render stack count / durability bar overlay
                graphics.method_51431(mc.field_1772, stack, renderX, renderY);
            }
        }

        // Remove scissor clip
        if (clipping) graphics.method_44380();
    }
}
