/*
 * Record payload for the quavelio:client_query channel, carrying a query id, a query type and an
 * NBT compound of parameters. encode writes the id, the type and the compound in that order.
 * decode reads them back in the same order into a new record, and method_56479 returns TYPE to tie
 * the payload to its channel.
 */
package com.quavelio.network;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Payload: asks the client for data of the given query type, identified by queryId.
 */
public record PacketClientQuery(UUID queryId, QueryType queryType, class_2487 params) implements class_8710 {
    /**
     * Channel id quavelio:client_query. The reply comes on client_query_response, and queryId
     * ties the two together.
     */
    public static final class_8710.class_9154<PacketClientQuery> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("quavelio", "client_query"));

    /**
     * Both lambdas delegate to the private encode and decode, so the field order on the wire is
     * set only in those two methods.
     */
    public static final class_9139<class_2540, PacketClientQuery> CODEC = class_8710.method_56484(
        (packet, buf) -> packet.encode(buf),
        buf -> decode(buf)
    );

    public enum QueryType {
        VIDEO_SETTINGS,
        KEYBINDS,
        SOUND_SETTINGS,
        PLAYER_STATE,
        RESOURCE_PACKS,
        MOD_CONFIG
    }

    private void encode(class_2540 buf) {
        buf.method_10797(queryId);
        // decode reads the type back by QueryType.class, so sender and receiver need the same
        // QueryType constants.
        buf.method_10817(queryType);
        buf.method_10794(params);
    }

    private static PacketClientQuery decode(class_2540 buf) {
        UUID id = buf.method_10790();
        QueryType type = buf.method_10818(QueryType.class);
        var tag = buf.method_10798();
        // A missing compound becomes an empty one, so params is never null in a decoded record.
        class_2487 nbt = tag != null ? tag : new class_2487();
        return new PacketClientQuery(id, type, nbt);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
