/*
 * Payload on quavelio:cutscene_stop whose single flag tells a pause apart from a stop; the flag is
 * written as one boolean and read back the same way.
 */
package com.quavelio.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PacketCutsceneStop(boolean isPause) implements class_8710 {
    public static final class_8710.class_9154<PacketCutsceneStop> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("quavelio", "cutscene_stop"));

    public static final class_9139<class_2540, PacketCutsceneStop> CODEC = class_8710.method_56484(
        (packet, buf) -> packet.encode(buf),
        buf -> decode(buf)
    );

    /**
     * The no-argument form sends isPause false, meaning a plain stop rather than a pause.
     */
    public PacketCutsceneStop() { this(false); }

    private void encode(class_2540 buf) {
        buf.method_52964(isPause);
    }

    private static PacketCutsceneStop decode(class_2540 buf) {
        return new PacketCutsceneStop(buf.readBoolean());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
