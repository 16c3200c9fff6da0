// Stand-in for Fabric API's PayloadTypeRegistry; not the real class.
// Keeps the codec of each payload id per direction; a payload crosses the in-process connection as
// the bytes that codec writes, read back by the same codec on the other side.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import java.util.HashMap;
import java.util.Map;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_2540> S2C = new PayloadTypeRegistry<>("S2C");
    private static final PayloadTypeRegistry<class_2540> C2S = new PayloadTypeRegistry<>("C2S");

    private final String direction;
    private final Map<class_2960, class_9139<? super class_2540, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) { this.direction = direction; }

    public static PayloadTypeRegistry<class_2540> playS2C() { return S2C; }

    public static PayloadTypeRegistry<class_2540> playC2S() { return C2S; }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_2540, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered (" + direction + ")");
        }
    }

    /** Encodes the payload to bytes and decodes those bytes into the payload the other side receives. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T transfer(T payload) {
        class_9139<class_2540, T> codec = (class_9139<class_2540, T>) codecs.get(payload.method_56479().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + payload.method_56479().id() + " has no " + direction + " codec registered");
        }
        class_2540 out = new class_2540();
        codec.encode(out, payload);
        class_2540 in = new class_2540(out.toByteArray());
        T received = codec.decode(in);
        if (in.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.method_56479().id() + " left " + in.readableBytes() + " bytes unread");
        return received;
    }
}
