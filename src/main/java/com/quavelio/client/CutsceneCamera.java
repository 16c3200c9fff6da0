package com.quavelio.client;

import com.quavelio.QuaveLio;
import com.quavelio.network.PacketCutsceneStart;
import com.quavelio.network.PacketCutsceneStart.KeyframeEntry;
import com.quavelio.network.PacketCutsceneStop;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Client-side cutscene camera controller.
 * Receives keyframe data from the server and interpolates the camera
 * position/rotation each frame between keyframes.
 */
@Environment(EnvType.CLIENT)
public class CutsceneCamera {

    /**
     * All state is static, so only one cutscene plays at a time and each start packet overwrites
     * the previous run.
     */
    private static boolean active = false;
    private static boolean paused = false;
    private static List<PacketCutsceneStart.KeyframeEntry> keyframes;
    private static float speed = 1.0f;
    private static boolean showBars = false;

    // Playback state
    private static int currentKeyframe = 0;
    /**
     * Counts ticks within the current phase (travel, hold or fade) and is reset to 0 at each phase
     * change; clientTick increments it before reading it, so the first tick of a phase sees 1.
     */
    private static int ticksInSegment = 0;
    private static boolean inHold = false;
    private static boolean inFade = false;

    // Interpolated camera values
    private static double camX, camY, camZ;
    private static float camPitch, camYaw;
    private static float fadeOpacity = 0f;

    // Saved state
    private static boolean savedBobView = false;

    // ─── Packet Handlers ─────────────────────────────────────────────────────

    public static void handleStart(PacketCutsceneStart packet) {
        // Playback may begin mid-cutscene: the start index, tick offset and hold flag come from
        // the packet, while fade and pause are always cleared.
        keyframes = packet.keyframes();
        speed = packet.speed();
        showBars = packet.showBars();
        currentKeyframe = packet.startKeyframe();
        ticksInSegment = packet.startTickOffset();
        inHold = packet.startInHold();
        inFade = false;
        paused = false;
        fadeOpacity = 0f;

        // An empty list returns here before the bob-view option is touched, so there is nothing to
        // restore.
        if (keyframes.isEmpty()) {
            active = false;
            return;
        }

        // Disable bob view
        class_310 mc = class_310.method_1551();
        // The current setting is saved before forcing it off so that a stop or the end of playback
        // can put it back; a resume finds it already forced off, so only a new run saves it.
        if (!active) savedBobView = mc.field_1690.method_42448().method_41753();
        mc.field_1690.method_42448().method_41748(false);

        // Set initial camera position from first keyframe
        KeyframeEntry first = keyframes.get(currentKeyframe);
        camX = first.x();
        camY = first.y();
        camZ = first.z();
        camPitch = first.pitch();
        camYaw = first.yaw();

        active = true;
        QuaveLio.LOGGER.info("[Cutscene] Client started — {} keyframes, {}x speed",
                keyframes.size(), speed);
    }

    public static void handleStop(PacketCutsceneStop packet) {
        // Pausing keeps all playback state; only handleStart clears the paused flag again.
        if (packet.isPause()) {
            paused = true;
            QuaveLio.LOGGER.debug("[Cutscene] Client paused");
        } else {
            active = false;
            paused = false;
            fadeOpacity = 0f;

            // Restore bob view
            class_310 mc = class_310.method_1551();
            mc.field_1690.method_42448().method_41748(savedBobView);

            QuaveLio.LOGGER.debug("[Cutscene] Client stopped");
        }
    }

    // ─── Per-Frame Update ────────────────────────────────────────────────────

    public static void clientTick() {
        // Runs once per client tick and drives the phase state machine; updateCamera smooths the
        // travel phase between ticks.
        if (!active || paused || keyframes == null || keyframes.isEmpty()) return;

        if (currentKeyframe >= keyframes.size()) {
            active = false;
            return;
        }

        KeyframeEntry kf = keyframes.get(currentKeyframe);
        ticksInSegment++;

        if (inFade) {
            // At least 2 ticks, so halfFade is at least 1 and neither half divides by zero. With
            // fadeTicks 20 at speed 2 this gives 10 ticks and a half of 5: opacity rises 0.2, 0.4
            // … 1.0 over ticks 1–5, then falls from 0.8 to 0 over ticks 6–10.
            int fadeTicks = Math.max(2, Math.round(kf.fadeTicks() / speed));
            int halfFade = fadeTicks / 2;
            if (ticksInSegment <= halfFade) {
                fadeOpacity = (float) ticksInSegment / halfFade;
            } else if (ticksInSegment <= fadeTicks) {
                // The camera jumps to the keyframe only on the first tick after full black, so the
                // cut is hidden.
                if (ticksInSegment == halfFade + 1) {
                    camX = kf.x();
                    camY = kf.y();
                    camZ = kf.z();
                    camPitch = kf.pitch();
                    camYaw = kf.yaw();
                }
                fadeOpacity = 1f - (float)(ticksInSegment - halfFade) / (fadeTicks - halfFade);
            } else {
                // The tick after the fade ends starts the hold phase for the same keyframe.
                fadeOpacity = 0f;
                inFade = false;
                ticksInSegment = 0;
                inHold = true;
            }
            return;
        }

        if (inHold) {
            // Hold length scales with speed; a result of 0 makes the first hold tick
            // (ticksInSegment 1) advance at once.
            int holdTicks = Math.max(0, Math.round(kf.holdTicks() / speed));
            if (ticksInSegment >= holdTicks) {
                advanceToNextKeyframe();
                // Keyframes with travelTicks == 0 snap instantly; chain through them
                while (active && !inFade && !inHold && currentKeyframe < keyframes.size()) {
                    KeyframeEntry next = keyframes.get(currentKeyframe);
                    // The chain tests the unscaled travelTicks and holdTicks. It stops on a fade
                    // transition, on a keyframe that needs travel, or when playback ends.
                    if (next.travelTicks() != 0) {
                        // Normal travel — start animating toward this keyframe
                        break;
                    }
                    // travelTicks == 0 — instant snap
                    camX = next.x();
                    camY = next.y();
                    camZ = next.z();
                    camPitch = next.pitch();
                    camYaw = next.yaw();
                    ticksInSegment = 0;
                    if (next.holdTicks() != 0) {
                        // Enter hold phase for this keyframe
                        inHold = true;
                        break;
                    }
                    // Both travelTicks==0 and holdTicks==0 — skip to next
                    advanceToNextKeyframe();
                }
            }
            return;
        }

        // Traveling phase
        int travelTicks = Math.max(1, Math.round(kf.travelTicks() / speed));
        if (ticksInSegment >= travelTicks) {
            // On arrival the camera is set exactly to the keyframe, since no rendered frame may
            // have reached progress 1.
            camX = kf.x();
            camY = kf.y();
            camZ = kf.z();
            camPitch = kf.pitch();
            camYaw = kf.yaw();
            int holdTicks = Math.max(0, Math.round(kf.holdTicks() / speed));
            // With no hold the next keyframe starts directly instead of spending an extra tick in
            // the hold phase.
            if (holdTicks == 0) {
                advanceToNextKeyframe();
            } else {
                ticksInSegment = 0;
                inHold = true;
            }
        }
    }

    private static void advanceToNextKeyframe() {
        // Always leaves the hold and fade phases; a fade is re-entered only if the new keyframe's
        // transition is "fade".
        currentKeyframe++;
        ticksInSegment = 0;
        inHold = false;
        inFade = false;

        // Past the last keyframe playback ends and the bob-view setting saved at start is
        // restored.
        if (currentKeyframe >= keyframes.size()) {
            active = false;
            fadeOpacity = 0f;
            class_310 mc = class_310.method_1551();
            mc.field_1690.method_42448().method_41748(savedBobView);
            QuaveLio.LOGGER.debug("[Cutscene] Client finished (all keyframes played)");
            return;
        }

        KeyframeEntry next = keyframes.get(currentKeyframe);
        // The literal is the receiver, so a null transition means no fade.
        if ("fade".equals(next.transition())) {
            inFade = true;
        }
    }

    // ─── Camera Interpolation (called per-frame) ─────────────────────────────

    /**
     * Interpolate the camera position for the current partial tick.
     * Uses Catmull-Rom spline interpolation for position and linear interpolation
     * for rotation. Easing functions shape the curve per keyframe.
     */
    public static void updateCamera(float partialTick) {
        // Called every frame; only the travel phase moves the camera here, while fade and hold
        // positions are set in clientTick.
        if (!active || paused || keyframes == null) return;

        // Fade mode — camX/camY/camZ already set during black
        if (inFade) return;

        // Hold mode — camera stays at last arrived position
        if (inHold) return;

        if (currentKeyframe >= keyframes.size()) return;

        KeyframeEntry target = keyframes.get(currentKeyframe);
        // Same scaled length as clientTick uses. Progress is (ticksInSegment + partialTick) /
        // travelTicks capped at 1, e.g. 5 + 0.5 over 20 ticks gives 0.275.
        int travelTicks = Math.max(1, Math.round(target.travelTicks() / speed));

        // Instant snap if travel is 0
        if (target.travelTicks() == 0) {
            camX = target.x();
            camY = target.y();
            camZ = target.z();
            camPitch = target.pitch();
            camYaw = target.yaw();
            return;
        }

        // Raw progress (0.0 → 1.0)
        float rawT = Math.min(1.0f, (ticksInSegment + partialTick) / travelTicks);

        // Apply easing
        float t = applyEasing(rawT, target.easing());

        // Get previous keyframe for interpolation
        if (currentKeyframe <= 0) {
            // The first keyframe has no predecessor to interpolate from, so the camera sits on it.
            camX = target.x();
            camY = target.y();
            camZ = target.z();
            camPitch = target.pitch();
            camYaw = target.yaw();
            return;
        }

        KeyframeEntry prev = keyframes.get(currentKeyframe - 1);

        // Catmull-Rom position with clamped neighbors
        double[] pos = catmullRomPosition(t, currentKeyframe);
        camX = pos[0];
        camY = pos[1];
        camZ = pos[2];

        // Rotation — shortest-path linear interpolation
        camPitch = lerpAngle(prev.pitch(), target.pitch(), t);
        camYaw = lerpAngle(prev.yaw(), target.yaw(), t);
    }

    // ─── Easing Functions ────────────────────────────────────────────────────

    /** Apply the named easing function to a 0.0–1.0 progress value. */
    private static float applyEasing(float t, String easing) {
        // A null or unrecognised name falls back to smoothstep.
        if (easing == null) return smoothstep(t);
        // "elastic" and "back" exceed 1 before settling, so the camera briefly passes the target.
        return switch (easing) {
            case "linear" -> t;
            case "easeIn" -> easeInCubic(t);
            case "easeOut" -> easeOutCubic(t);
            case "easeInOut" -> easeInOutCubic(t);
            case "bounce" -> easeOutBounce(t);
            case "elastic" -> easeOutElastic(t);
            case "back" -> easeOutBack(t);
            case "sine" -> easeInOutSine(t);
            case "expo" -> easeInOutExpo(t);
            case "circ" -> easeInOutCirc(t);
            case "smoothstep" -> smoothstep(t);
            default -> smoothstep(t);
        };
    }

    // Classic smoothstep — the default easing
    private static float smoothstep(float t) {
        return t * t * (3f - 2f * t);
    }

    // f(t) = t³
    private static float easeInCubic(float t) {
        return t * t * t;
    }

    // f(t) = 1 - (1-t)³
    private static float easeOutCubic(float t) {
        float inv = t - 1f;
        return inv * inv * inv + 1f;
    }

    // f(t) = 4t³ if t < 0.5 else 1 - (-2t+2)³/2
    private static float easeInOutCubic(float t) {
        return t < 0.5f ? 4f * t * t * t : 1f - (float)Math.pow(-2.0 * t + 2.0, 3) / 2f;
    }

    // f(t) = -(cos(πt) - 1) / 2
    private static float easeInOutSine(float t) {
        return (float)(-(Math.cos(Math.PI * t) - 1.0) / 2.0);
    }

    // Exponential ease in/out
    private static float easeInOutExpo(float t) {
        // Endpoints are special-cased because the formula gives 2^-10 / 2, about 0.0005, at t = 0
        // instead of exactly 0.
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        return t < 0.5f
                ? (float)Math.pow(2.0, 20.0 * t - 10.0) / 2f
                : (2f - (float)Math.pow(2.0, -20.0 * t + 10.0)) / 2f;
    }

    // Circular ease in/out
    private static float easeInOutCirc(float t) {
        // For t in [0, 1] both square-root arguments stay between 0 and 1.
        return t < 0.5f
                ? (1f - (float)Math.sqrt(1.0 - Math.pow(2.0 * t, 2))) / 2f
                : ((float)Math.sqrt(1.0 - Math.pow(-2.0 * t + 2.0, 2)) + 1f) / 2f;
    }

    // Bouncy settle at the end
    private static float easeOutBounce(float t) {
        // Four parabolic arcs; n1 is 2.75², so the first arc reaches exactly 1 at t = 1/2.75, and
        // the later arcs bottom out at 0.75, 0.9375 and 0.984375.
        float n1 = 7.5625f;
        float d1 = 2.75f;
        if (t < 1f / d1) {
            return n1 * t * t;
        } else if (t < 2f / d1) {
            t -= 1.5f / d1;
            return n1 * t * t + 0.75f;
        } else if (t < 2.5f / d1) {
            t -= 2.25f / d1;
            return n1 * t * t + 0.9375f;
        } else {
            t -= 2.625f / d1;
            return n1 * t * t + 0.984375f;
        }
    }

    // Elastic snap at the end
    private static float easeOutElastic(float t) {
        // Endpoints are returned exactly; between them the decaying sine swings above 1 before
        // settling.
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        return (float)(Math.pow(2.0, -10.0 * t) * Math.sin((t * 10.0 - 0.75) * (2.0 * Math.PI / 3.0)) + 1.0);
    }

    // Slight overshoot then settle
    private static float easeOutBack(float t) {
        // Gives 0 at t = 0 and 1 at t = 1 but exceeds 1 in between, overshooting the target.
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        float inv = t - 1f;
        return 1f + c3 * inv * inv * inv + c1 * inv * inv;
    }

    private static float lerpAngle(float a, float b, float t) {
        // Wraps the difference into [-180, 180] so rotation takes the shorter way: from 170 to
        // -170 the difference -340 becomes 20, passing through 180 rather than 0. The result may
        // lie outside [-180, 180].
        float diff = b - a;
        while (diff > 180f) diff -= 360f;
        while (diff < -180f) diff += 360f;
        return a + diff * t;
    }

    // ─── Catmull-Rom Position Interpolation ──────────────────────────────────

    /**
     * Compute the interpolated position using Catmull-Rom spline when enough
     * keyframes exist, falling back to linear interpolation for 2 keyframes.
     *
     * @param t progress between keyframe[targetIdx-1] and keyframe[targetIdx]
     * @param targetIdx the target keyframe index (we're traveling toward this one)
     * @return [x, y, z] interpolated position
     */
    private static double[] catmullRomPosition(float t, int targetIdx) {
        // The caller only passes targetIdx of at least 1, so prevIdx is targetIdx - 1.
        int prevIdx = Math.max(0, targetIdx - 1);
        KeyframeEntry prev = keyframes.get(prevIdx);
        KeyframeEntry target = keyframes.get(targetIdx);

        // With two keyframes there is no neighbour outside the segment, so a straight line is
        // used.
        if (keyframes.size() < 3) {
            // Not enough points for Catmull-Rom — linear interpolation
            return new double[] {
                lerp(prev.x(), target.x(), t),
                lerp(prev.y(), target.y(), t),
                lerp(prev.z(), target.z(), t)
            };
        }

        // Get 4 control points, clamping at edges
        int p0i = Math.max(0, targetIdx - 2);
        // Clamping repeats end points: with 4 keyframes, targetIdx 1 uses points 0, 0, 1, 2 and
        // targetIdx 3 uses 1, 2, 3, 3.
        int p3i = Math.min(keyframes.size() - 1, targetIdx + 1);
        KeyframeEntry p0 = keyframes.get(p0i);
        // prev, target used directly above
        KeyframeEntry p3 = keyframes.get(p3i);

        // Catmull-Rom formula per axis
        double x = catmullRom(t, p0.x(), prev.x(), target.x(), p3.x());
        double y = catmullRom(t, p0.y(), prev.y(), target.y(), p3.y());
        double z = catmullRom(t, p0.z(), prev.z(), target.z(), p3.z());

        return new double[] { x, y, z };
    }

    private static double lerp(double a, double b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Catmull-Rom spline formula.
     * Given 4 control points and t ∈ [0,1], returns the interpolated value
     * on the curve between p1 and p2.
     */
    private static double catmullRom(float t, double p0, double p1, double p2, double p3) {
        double t2 = t * t;
        double t3 = t2 * t;
        // Uniform Catmull-Rom: t = 0 yields p1 and t = 1 yields p2, so segments meet at the
        // keyframes; p0 and p3 only shape the tangents.
        return 0.5 * ((2.0 * p1)
                + (-p0 + p2) * t
                + (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * t2
                + (-p0 + 3.0 * p1 - 3.0 * p2 + p3) * t3);
    }

    // ─── Accessors ───────────────────────────────────────────────────────────

    public static boolean isActive() {
        return active;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static double getCamX() {
        return camX;
    }

    public static double getCamY() {
        return camY;
    }

    public static double getCamZ() {
        return camZ;
    }

    public static float getCamPitch() {
        return camPitch;
    }

    public static float getCamYaw() {
        return camYaw;
    }

    public static float getFadeOpacity() {
        return fadeOpacity;
    }

    public static boolean shouldShowBars() {
        // False whenever playback is inactive, which lets the renderer slide the bars out.
        return active && showBars;
    }
}
