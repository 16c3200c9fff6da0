/*
 * A client-to-server payload carrying an event type string and a compound tag. It is written by
 * encode and rebuilt by decode through CODEC, under the quavelio:client_event id held in TYPE.
 */
package com.quavelio.network;

import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PacketClientEvent(String eventType, class_2487 data) implements class_8710 {

    public static final class_8710.class_9154<PacketClientEvent> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("quavelio", "client_event"));

    public static final class_9139<class_2540, PacketClientEvent> CODEC =
            class_8710.method_56484(PacketClientEvent::encode, PacketClientEvent::decode);

    private void encode(class_2540 buf) {
        // The same limit of 256 is passed when writing here and when reading in decode, so the two
        // must be changed together.
        buf.method_10788(eventType, 256);
        buf.method_10794(data);
    }

    private static PacketClientEvent decode(class_2540 buf) {
        String type = buf.method_10800(256);
        class_2487 tag = buf.method_10798();
        // A null tag from the buffer is replaced by an empty compound, so data is never null after
        // decoding.
        return new PacketClientEvent(type, tag != null ? tag : new class_2487());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
