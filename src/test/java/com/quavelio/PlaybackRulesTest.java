/*
 * Plays short cutscenes written by Host.cutscene and reads the camera position and screen fill
 * from the "look" output after a set number of ticks. Each case picks keyframe values so that the
 * expected position can be worked out by hand from the easing or spline formula. Changing a
 * keyframe or a tick count therefore means recomputing the asserted text.
 */
package com.quavelio;

import net.fabricmc.loader.launch.GameSession;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The client camera's phases, easing and curve, read off the screen. */
class PlaybackRulesTest {
    @TempDir
    Path dir;

    /**
     * Writes cutscene c with bars off, joins world w and starts playback. The worked values below
     * treat the ticks run after this as elapsed playback ticks.
     */
    private GameSession play(String keyframes) throws Exception {
        Host.cutscene(dir, "w", "c", "{\"bars\":false,\"keyframes\":[" + keyframes + "]}");
        GameSession game = Host.inWorld(dir, "w");
        game.run("/cnpcext cutscene play c");
        return game;
    }

    /**
     * Builds a keyframe at (x, 70, 0) with no hold; extra adds the travel, easing or transition
     * fields as raw JSON.
     */
    private static String kf(int x, String extra) {
        return "{\"x\":" + x + ",\"y\":70,\"z\":0,\"holdTicks\":0," + extra + "}";
    }

    @Test
    void fadeDarkensThenCutsToKeyframe() throws Exception {
        // The second keyframe is reached by a fade instead of travel. The camera stays at x 0
        // while the fill darkens, then jumps to x 10 with the fill still partly dark at tick 7.
        GameSession game = play(kf(0, "\"travelTicks\":0") + "," + kf(10, "\"transition\":\"fade\",\"fadeTicks\":10"));
        game.run("tick 4");
        String dark = game.run("look");
        assertTrue(dark.contains("Camera: 0.00 70.00") && dark.contains("Drawn: fill 0,0-427,240 #99000000"), dark);
        game.run("tick 3");
        String cut = game.run("look");
        assertTrue(cut.contains("Camera: 10.00 70.00") && cut.contains("#CC000000"), cut);
    }

    @Test
    void easingShapesTravelAndUnknownNamesSmoothstep() throws Exception {
        GameSession eased = play(kf(0, "\"travelTicks\":0") + "," + kf(10, "\"travelTicks\":10,\"easing\":\"easeIn\""));
        eased.run("tick 5");
        // With only two keyframes the segment is plain, so 1.25 is 10 × 0.5³ at half of the
        // 10-tick travel.
        assertTrue(eased.run("look").contains("Camera: 1.25 70.00"));

        // This case uses a separate game root. The cutscene is written after that game's first
        // join, so 'play w' rejoins before playback.
        GameSession unknown = Host.inWorld(dir.resolve("other"), "w");
        Host.cutscene(dir.resolve("other"), "w", "c", "{\"keyframes\":[" + kf(0, "\"travelTicks\":0") + ","
                + kf(10, "\"travelTicks\":10,\"easing\":\"wobble\"") + "]}");
        unknown.run("play w");
        unknown.run("tick");
        unknown.run("/cnpcext cutscene play c");
        unknown.run("tick 4");
        // 3.52 is 10 × (3·0.4² − 2·0.4³), the smoothstep value at 4 of 10 ticks.
        assertTrue(unknown.run("look").contains("Camera: 3.52 70.00"));
    }

    @Test
    void holdIsDividedBySpeedOnServerAsOnCamera() throws Exception {
        Host.playerScript(dir, "w", "function cutscene(e) { say('phase ' + e.parameters[1]); }\n"
                + "function start(e) { cnpcext.startCutscene(e, 'c', '{\"speed\":2}'); }\n");
        Host.cutscene(dir, "w", "c", "{\"bars\":false,\"keyframes\":[{\"x\":0,\"y\":70,\"travelTicks\":0,\"holdTicks\":5},"
                + "{\"x\":10,\"y\":70,\"travelTicks\":4,\"holdTicks\":0}]}");
        GameSession game = Host.inWorld(dir, "w");
        game.run("script start");
        // At speed 2 the 5-tick hold still covers tick 3, so the server has not yet fired phase 1.
        // At tick 4 the camera is one tick into a 4 / 2 = 2 tick travel, which is halfway, giving
        // 5.00.
        String held = game.run("tick 3") + game.run("look");
        assertTrue(!held.contains("phase 1") && held.contains("Camera: 0.00 70.00"), held);
        String moving = game.run("tick") + game.run("look");
        assertTrue(moving.contains("phase 1") && moving.contains("Camera: 5.00 70.00"), moving);
    }

    @Test
    void catmullRomUsesClampedEndsAndMeetsKeyframes() throws Exception {
        GameSession game = play(kf(0, "\"travelTicks\":0") + "," + kf(10, "\"travelTicks\":10,\"easing\":\"linear\"") + ","
                + kf(30, "\"travelTicks\":10,\"easing\":\"linear\""));
        game.run("tick 5");
        assertTrue(game.run("look").contains("Camera: 3.75 70.00"));
        game.run("tick 5");
        assertTrue(game.run("look").contains("Camera: 10.00 70.00"));
    }
}
