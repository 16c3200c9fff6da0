// Stand-in for Minecraft's CustomPayload (intermediary class_8710); not the real class.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_8710 {

    class_9154<? extends class_8710> method_56479();

    /** Payload id: the channel a payload travels on. */
    record class_9154<T extends class_8710>(class_2960 id) {}

    /** Codec from a value-first encoder and a decoder. */
    static <B, T extends class_8710> class_9139<B, T> method_56484(BiConsumer<T, B> encoder, Function<B, T> decoder) {
        return new class_9139<>() {
            @Override
            public T decode(B buf) { return decoder.apply(buf); }

            @Override
            public void encode(B buf, T value) { encoder.accept(value, buf); }
        };
    }
}
