/*
 * Reply payload on quavelio:client_query_response, carrying the query id of the matching
 * PacketClientQuery and a compound of result data. encode writes the id and then the compound, and
 * decode reads them back in that order.
 */
package com.quavelio.network;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Payload: Client responds to PacketClientQuery with result data.
 */
public record PacketClientQueryResponse(UUID queryId, class_2487 responseData) implements class_8710 {
    public static final class_8710.class_9154<PacketClientQueryResponse> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("quavelio", "client_query_response"));

    public static final class_9139<class_2540, PacketClientQueryResponse> CODEC = class_8710.method_56484(
        (packet, buf) -> packet.encode(buf),
        buf -> decode(buf)
    );

    private void encode(class_2540 buf) {
        buf.method_10797(queryId);
        buf.method_10794(responseData);
    }

    private static PacketClientQueryResponse decode(class_2540 buf) {
        UUID id = buf.method_10790();
        var tag = buf.method_10798();
        // A missing compound on the wire becomes an empty one, so handlers can read responseData
        // without a null check.
        class_2487 data = tag != null ? tag : new class_2487();
        return new PacketClientQueryResponse(id, data);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
