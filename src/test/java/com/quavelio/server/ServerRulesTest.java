/*
 * Exercises server rules through small fixtures. It covers ClientBridgeAPI script placement,
 * CutsceneRegistry save and reload under a temporary world folder, Keyframe defaults and duration
 * in CutsceneData, CutsceneOptions merging, CutsceneSession timeout, and PendingQueryManager
 * expiry. The registry and query manager are used through static methods, so their state carries
 * across calls within a test.
 */
package com.quavelio.server;

import com.quavelio.server.cutscene.CutsceneData;
import com.quavelio.server.cutscene.CutsceneOptions;
import com.quavelio.server.cutscene.CutsceneRegistry;
import com.quavelio.server.cutscene.CutsceneSession;
import com.google.gson.JsonParser;
import net.minecraft.class_2487;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerRulesTest {
    @TempDir
    Path world;

    @Test
    void bridgeGoesRightAfterHeadOrBeforeThePage() {
        // The upper-case head tag is still matched; the viewport meta and bridge script go
        // straight after it, ahead of the title.
        String injected = ClientBridgeAPI.injectBridgeRawJson("<html><HEAD><title>t</title></head></html>", "{\"a\":1}");
        assertTrue(injected.startsWith("<html><HEAD>\n<meta name=\"viewport\""), injected);
        assertTrue(injected.contains("window.cnpc.initData = {\"a\":1};"));
        assertTrue(injected.indexOf("window.cnpc.sendEvent") < injected.indexOf("<title>"));

        // With no head tag the script is put before the whole page, and null JSON becomes an empty
        // initData object.
        String headless = ClientBridgeAPI.injectBridgeRawJson("<body>x</body>", null);
        assertTrue(headless.startsWith("<script>\nwindow.cnpc = {};\nwindow.cnpc.initData = {};"), headless);
        assertTrue(headless.endsWith("</script>\n<body>x</body>"));
        // A head tag with attributes, given empty JSON, yields no viewport meta tag.
        assertFalse(ClientBridgeAPI.injectBridgeRawJson("<head lang=\"en\"></head>", "").contains("viewport"));
    }

    @Test
    void registrySavesAndReloadsCutscenesAndSkipsBadFiles() throws Exception {
        // Loading first ties the registry to quavelio/cutscenes under the world folder, where the
        // later writes and checks look.
        CutsceneRegistry.load(world);
        CutsceneData data = CutsceneRegistry.create("b");
        CutsceneData.Keyframe kf = new CutsceneData.Keyframe();
        kf.x = 1.5;
        kf.pitch = -20f;
        kf.transition = "fade";
        kf.easing = null;
        data.getKeyframes().add(kf);
        data.keepPosition = true;
        data.bars = false;
        CutsceneRegistry.save(data);
        CutsceneRegistry.create("a");
        Files.writeString(world.resolve("quavelio/cutscenes/broken.json"), "{nope");

        // On reload the unparsable broken.json is skipped, and the names come back as a then b,
        // although b was created first.
        CutsceneRegistry.load(world);
        assertEquals(List.of("a", "b"), CutsceneRegistry.getNames());
        CutsceneData loaded = CutsceneRegistry.get("b");
        assertTrue(loaded.keepPosition && !loaded.bars);
        // The saved keyframe had a null easing and the loaded one has smoothstep, so both easing
        // entries are stripped before the rest is compared.
        assertEquals(kf.toJson().toString().replace(",\"easing\":null", ""), loaded.getKeyframes().get(0).toJson().toString()
                .replace(",\"easing\":\"smoothstep\"", ""));
        assertTrue(CutsceneRegistry.delete("a"));
        // A second delete of the same name finds nothing and returns false.
        assertFalse(CutsceneRegistry.delete("a"));
        assertFalse(Files.exists(world.resolve("quavelio/cutscenes/a.json")));
    }

    @Test
    void keyframeFromJsonGivesAbsentKeysTheNewKeyframeValues() {
        // Absent keys take a new Keyframe's values: travel 60, hold 0, fade 20 and transition
        // travel. An explicit null easing becomes smoothstep.
        CutsceneData.Keyframe kf = CutsceneData.Keyframe.fromJson(JsonParser.parseString("{\"x\":2,\"easing\":null}").getAsJsonObject());
        assertEquals(2.0, kf.x);
        assertEquals(60, kf.travelTicks);
        assertEquals(0, kf.holdTicks);
        assertEquals(20, kf.fadeTicks);
        assertEquals("travel", kf.transition);
        assertEquals("smoothstep", kf.easing);
    }

    private static CutsceneData.Keyframe keyframe(int travel, int hold, String transition, int fade) {
        CutsceneData.Keyframe kf = new CutsceneData.Keyframe();
        kf.travelTicks = travel;
        kf.holdTicks = hold;
        kf.transition = transition;
        kf.fadeTicks = fade;
        return kf;
    }

    @Test
    void durationCountsTravelOrFadeAndHoldWithMinimums() {
        CutsceneData data = new CutsceneData("d");
        data.getKeyframes().add(keyframe(0, 0, "fade", 30));
        data.getKeyframes().add(keyframe(40, 0, "fade", 10));
        data.getKeyframes().add(keyframe(40, 5, "travel", 1));
        // The expected total is 57 ticks. The first keyframe's fade of 30 and the second's travel
        // of 40 stay out of the sum. The second's fade of 10 and the third's travel of 40 and hold
        // of 5 go in.
        assertEquals(1 + 0 + 10 + 1 + 40 + 5, data.totalDurationTicks());
    }

    @Test
    void scriptOptionsWinOverCutsceneSettingsOverDefaults() {
        CutsceneData data = new CutsceneData("o");
        data.keepPosition = true;
        data.bars = false;
        CutsceneOptions given = CutsceneOptions.fromJson("{\"bars\":true,\"speed\":2,\"protect\":false}");
        // The script set bars, speed and protect, so those stay; keepPosition comes from the
        // cutscene, and hideHud keeps its default of true.
        given.applyDataDefaults(data);
        assertTrue(given.bars && given.keepPosition && !given.protect && given.hideHud);
        assertEquals(2f, given.speed);
        CutsceneOptions defaults = CutsceneOptions.fromJson(null);
        // Without script options, bars and keepPosition follow the cutscene, and protect keeps its
        // default of true.
        defaults.applyDataDefaults(data);
        assertTrue(!defaults.bars && defaults.keepPosition && defaults.protect);
    }

    @Test
    void sessionTimesOutOnlyWellPastNormalPlayback() {
        CutsceneData data = new CutsceneData("t");
        data.getKeyframes().add(keyframe(0, 10, "travel", 0));
        data.getKeyframes().add(keyframe(100, 0, "travel", 0));
        CutsceneOptions slow = CutsceneOptions.fromJson("{\"speed\":0.5}");
        CutsceneSession session = new CutsceneSession(UUID.randomUUID(), data, slow);
        // At speed 0.5 the hold of 10 and the travel of 100 count double, giving 221 ticks of
        // normal playback. The session may run to twice that plus 200, which is 642 ticks, and
        // times out at 643.
        int normal = 1 + 20 + 200 + 0;
        session.totalElapsed = normal * 2 + 200;
        assertFalse(session.isTimedOut());
        session.totalElapsed++;
        assertTrue(session.isTimedOut());
        assertFalse(session.isFinished());
        // Finishing turns true when currentKeyframe reaches 2, the keyframe count, with elapsed
        // time unchanged.
        session.currentKeyframe = 2;
        assertTrue(session.isFinished());
    }

    @Test
    void pendingQueryRunsItsCallbackOnceAndExpiresAfterTenSeconds() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        UUID answered = UUID.randomUUID();
        UUID late = UUID.randomUUID();
        PendingQueryManager.registerQuery(answered, tag -> calls.incrementAndGet());
        PendingQueryManager.registerQuery(late, tag -> calls.addAndGet(100));
        // A cleanup right after registering keeps both queries. The second completion of answered
        // finds it gone and runs nothing.
        PendingQueryManager.cleanup();
        PendingQueryManager.completeQuery(answered, new class_2487(), null);
        PendingQueryManager.completeQuery(answered, new class_2487(), null);
        assertEquals(1, calls.get());

        // Just over ten seconds later, cleanup drops late, so completing it runs no callback and
        // the count stays 1.
        Thread.sleep(10_050);
        PendingQueryManager.cleanup();
        PendingQueryManager.completeQuery(late, new class_2487(), null);
        assertEquals(1, calls.get());
    }
}
