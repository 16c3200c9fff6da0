/*
 * Round-trips each network payload through its CODEC and compares the decoded fields. Three
 * cutscene-start cases add full record equality, a null easing that decodes as smoothstep, and a
 * 33-character keyframe string that makes encoding throw. Every case passes through roundTrip,
 * which decodes from a buffer holding only the written bytes.
 */
package com.quavelio.network;

import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Every payload survives its codec; keyframe strings keep their 32-character limit. */
class PacketCodecTest {

    /**
     * Decoding reads a fresh buffer built from the written bytes, so the result depends only on
     * what encode wrote.
     */
    private static <T extends class_8710> T roundTrip(class_9139<class_2540, T> codec, T payload) {
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        T decoded = codec.decode(new class_2540(buf.toByteArray()));
        return decoded;
    }

    /**
     * Returns a new but equal tag on each call, so the assertions rely on tags comparing by
     * content. The tag holds a quoted string, an int and a byte array with a negative value.
     */
    private static class_2487 tag() {
        class_2487 tag = new class_2487();
        tag.method_10582("s", "text \"quoted\"");
        tag.method_10569("i", 7);
        tag.method_10570("b", new byte[]{1, -2});
        return tag;
    }

    @Test
    void everyPayloadRoundTrips() {
        UUID id = UUID.randomUUID();
        PacketClientQuery query = roundTrip(PacketClientQuery.CODEC,
                new PacketClientQuery(id, PacketClientQuery.QueryType.MOD_CONFIG, tag()));
        assertEquals(id, query.queryId());
        assertEquals(PacketClientQuery.QueryType.MOD_CONFIG, query.queryType());
        assertEquals(tag(), query.params());

        PacketClientQueryResponse response = roundTrip(PacketClientQueryResponse.CODEC, new PacketClientQueryResponse(id, tag()));
        assertEquals(id, response.queryId());
        assertEquals(tag(), response.responseData());

        PacketClientScriptAction action = roundTrip(PacketClientScriptAction.CODEC,
                new PacketClientScriptAction(PacketClientScriptAction.ActionType.SET_GUI_ESCAPABLE, tag()));
        assertEquals(PacketClientScriptAction.ActionType.SET_GUI_ESCAPABLE, action.actionType());
        assertEquals(tag(), action.data());

        PacketClientEvent event = roundTrip(PacketClientEvent.CODEC, new PacketClientEvent("htmlGuiEvent", tag()));
        assertEquals("htmlGuiEvent", event.eventType());
        assertEquals(tag(), event.data());

        assertEquals(true, roundTrip(PacketCutsceneStop.CODEC, new PacketCutsceneStop(true)).isPause());
        // The no-argument constructor must come back with isPause false.
        assertEquals(false, roundTrip(PacketCutsceneStop.CODEC, new PacketCutsceneStop()).isPause());
    }

    @Test
    void cutsceneStartKeepsStateAndKeyframes() {
        PacketCutsceneStart.KeyframeEntry kf = new PacketCutsceneStart.KeyframeEntry(
                1.5, -2.25, 3, 10f, -170f, 40, 5, "f".repeat(32), 12, "easeInOut");
        PacketCutsceneStart decoded = roundTrip(PacketCutsceneStart.CODEC,
                new PacketCutsceneStart(List.of(kf, kf), 1.5f, true, 1, 17, true));
        // Record equality compares every field and both list entries.
        assertEquals(new PacketCutsceneStart(List.of(kf, kf), 1.5f, true, 1, 17, true), decoded);
    }

    @Test
    void nullEasingTravelsAsSmoothstep() {
        PacketCutsceneStart.KeyframeEntry kf = new PacketCutsceneStart.KeyframeEntry(0, 0, 0, 0, 0, 1, 0, "travel", 0, null);
        PacketCutsceneStart decoded = roundTrip(PacketCutsceneStart.CODEC, new PacketCutsceneStart(List.of(kf), 1f, false, 0, 0, false));
        // Here the decoded keyframe differs from the one sent, so only easing is compared.
        assertEquals("smoothstep", decoded.keyframes().get(0).easing());
    }

    @Test
    void keyframeStringsOver32CharactersFailToEncode() {
        PacketCutsceneStart.KeyframeEntry kf = new PacketCutsceneStart.KeyframeEntry(0, 0, 0, 0, 0, 1, 0, "t".repeat(33), 0, "linear");
        // One character over the limit is enough for encode itself to throw.
        assertThrows(RuntimeException.class, () -> PacketCutsceneStart.CODEC.encode(new class_2540(),
                new PacketCutsceneStart(List.of(kf), 1f, false, 0, 0, false)));
    }
}
