/*
 * Payload on quavelio:cutscene_start carrying a camera path as a list of KeyframeEntry values. It
 * also carries playback speed, a bars flag and a start position, given as a keyframe index, a tick
 * offset and whether playback begins inside a hold. The convenience constructors copy keyframes
 * out of a CutsceneData, and the shorter one starts from the beginning. encode writes the five
 * header fields, then the keyframe count, then each keyframe's fields. decode must read them in
 * exactly that order, because any mismatch shifts every later field.
 */
package com.quavelio.network;

import com.quavelio.server.cutscene.CutsceneData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PacketCutsceneStart(
    List<KeyframeEntry> keyframes,
    float speed,
    boolean showBars,
    int startKeyframe,
    int startTickOffset,
    boolean startInHold
) implements class_8710 {

    public static final class_8710.class_9154<PacketCutsceneStart> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("quavelio", "cutscene_start"));

    public static final class_9139<class_2540, PacketCutsceneStart> CODEC = class_8710.method_56484(
        (packet, buf) -> packet.encode(buf),
        buf -> decode(buf)
    );

    /**
     * Flat copy of one keyframe: position, camera angles, travel and hold durations in ticks, and
     * the transition and easing names, each written and read with a limit of 32.
     */
    public record KeyframeEntry(
        double x, double y, double z,
        float pitch, float yaw,
        int travelTicks, int holdTicks,
        String transition,
        int fadeTicks,
        String easing
    ) {}

    public PacketCutsceneStart(CutsceneData data, float speed, boolean showBars) {
        // Keyframe 0, offset 0 and no hold make the cutscene play from its first frame.
        this(toEntries(data), speed, showBars, 0, 0, false);
    }

    public PacketCutsceneStart(CutsceneData data, float speed, boolean showBars,
        int startKeyframe, int startTickOffset, boolean startInHold) {
        this(toEntries(data), speed, showBars, startKeyframe, startTickOffset, startInHold);
    }

    /**
     * Copies each keyframe field by field in the order getKeyframes returns them, so a
     * three-keyframe cutscene yields three entries in the same order.
     */
    private static List<KeyframeEntry> toEntries(CutsceneData data) {
        var entries = new ArrayList<KeyframeEntry>();
        for (var kf : data.getKeyframes()) {
            entries.add(new KeyframeEntry(
                kf.x, kf.y, kf.z, kf.pitch, kf.yaw,
                kf.travelTicks, kf.holdTicks, kf.transition,
                kf.fadeTicks, kf.easing));
        }
        return entries;
    }

    private void encode(class_2540 buf) {
        buf.method_52941(speed);
        buf.method_52964(showBars);
        buf.method_10804(startKeyframe);
        buf.method_10804(startTickOffset);
        buf.method_52964(startInHold);
        buf.method_10804(keyframes.size());
        for (var kf : keyframes) {
            buf.method_52940(kf.x);
            buf.method_52940(kf.y);
            buf.method_52940(kf.z);
            buf.method_52941(kf.pitch);
            buf.method_52941(kf.yaw);
            buf.method_10804(kf.travelTicks);
            buf.method_10804(kf.holdTicks);
            buf.method_10788(kf.transition, 32);
            buf.method_10804(kf.fadeTicks);
            // A null easing is sent as smoothstep, so a decoded entry always has an easing name.
            buf.method_10788(kf.easing != null ? kf.easing : "smoothstep", 32);
        }
    }

    private static PacketCutsceneStart decode(class_2540 buf) {
        float speed = buf.readFloat();
        boolean showBars = buf.readBoolean();
        int startKf = buf.method_10816();
        int startTick = buf.method_10816();
        boolean startInHold = buf.readBoolean();
        int count = buf.method_10816();
        List<KeyframeEntry> kfs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            kfs.add(new KeyframeEntry(
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(),
                buf.method_10816(), buf.method_10816(),
                buf.method_10800(32),
                buf.method_10816(),
                buf.method_10800(32)));
        }
        return new PacketCutsceneStart(kfs, speed, showBars, startKf, startTick, startInHold);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
