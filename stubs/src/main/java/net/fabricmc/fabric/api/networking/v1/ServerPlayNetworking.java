// Stand-in for Fabric API's ServerPlayNetworking; not the real class.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import java.util.HashMap;
import java.util.Map;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** Sends to the player's client through the in-process connection. */
    public static void send(class_3222 player, class_8710 payload) {
        ClientPlayNetworking.receive(PayloadTypeRegistry.playS2C().transfer(payload));
    }

    /** Hands a payload that arrived from the player's client to the receiver registered for its id. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload, class_3222 player) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) throw new IllegalStateException("No server receiver for payload " + payload.method_56479().id());
        handler.receive(payload, () -> player);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_3222 player();
    }
}
