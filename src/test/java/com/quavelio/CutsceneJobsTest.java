/*
 * Exercises cutscenes end to end: the commands that create, edit, list, play, stop and delete
 * them, the editor page's events, and the script calls that start, pause, resume and stop playback
 * or move the camera directly. Before each test the world gets one cutscene, intro, and a player
 * script whose functions report through say the cutscene phase, the player's invulnerability,
 * speed and position, and view bobbing. Tests advance exact tick counts and compare the described
 * camera, HUD and saved files.
 */
package com.quavelio;

import net.fabricmc.loader.launch.GameSession;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 6-11, 14 and 21: cutscenes from commands, the editor and scripts. */
class CutsceneJobsTest {
    /**
     * The first keyframe has no travel and a 2-tick hold, the second travels linearly for 10 ticks
     * to 20,70,20; with CutsceneData's minimums that is 1 + 2 + 10 + 0 = 13 ticks at speed 1.
     */
    static final String INTRO = "{\"keepPosition\":true,\"bars\":true,\"keyframes\":["
            + "{\"x\":10,\"y\":70,\"z\":10,\"travelTicks\":0,\"holdTicks\":2},"
            + "{\"x\":20,\"y\":70,\"z\":20,\"pitch\":10,\"yaw\":90,\"travelTicks\":10,\"holdTicks\":0,\"easing\":\"linear\"}]}";
    /**
     * cutscene(e) receives the cutscene name and a phase number; the assertions expect phase 0
     * when play starts and -1 when it ends.
     */
    static final String SCRIPT = "function cutscene(e) { say('cutscene ' + e.parameters[0] + ' phase ' + e.parameters[1]); }\n"
            + "function state(e) { var p = e.player.getMCEntity(); say('invulnerable ' + p.method_31549().field_7480 + ' speed '"
            + " + p.method_5996(Java.type('net.minecraft.class_5134').field_23719).method_6194()); }\n"
            + "function pos(e) { var p = e.player.getMCEntity(); say('at ' + p.method_23317() + ' ' + p.method_23318() + ' ' + p.method_23321()); }\n"
            + "function away(e) { e.player.getMCEntity().method_5859(5, 80, 5); }\n"
            + "function bob(e) { say('bob ' + Java.type('net.minecraft.class_310').method_1551().field_1690.method_42448().method_41753()); }\n";

    @TempDir
    Path dir;

    @BeforeEach
    void world() throws Exception {
        // start plays intro at speed 2 with the HUD shown and keepPosition false, overriding
        // intro's saved true; camera plays an unsaved one-keyframe path with protect off.
        Host.playerScript(dir, "w", SCRIPT
                + "function start(e) { cnpcext.startCutscene(e, 'intro', '{\"speed\":2,\"hideHud\":false,\"keepPosition\":false}'); }\n"
                + "function pause(e) { cnpcext.pauseCutscene(e); say('in cutscene ' + cnpcext.isInCutscene(e)); }\n"
                + "function resume(e) { cnpcext.resumeCutscene(e); }\n"
                + "function stop(e) { cnpcext.stopCutscene(e); say('in cutscene ' + cnpcext.isInCutscene(e)); }\n"
                + "function camera(e) { cnpcext.moveCamera(e.player, '{\"protect\":false,\"keyframes\":[{\"x\":1,\"y\":2,\"z\":3,\"travelTicks\":0,\"holdTicks\":5}]}'); }\n");
        // intro is put in place for world w before each test starts its game.
        Host.cutscene(dir, "w", "intro", INTRO);
    }

    @Test
    void createSavesAndOpensEditor() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        // create writes outro.json at once and opens the editor; a second create with the same
        // name is refused.
        String out = game.run("/cnpcext cutscene create outro");
        assertTrue(out.contains("Created cutscene: outro"), out);
        assertTrue(Files.exists(Host.world(dir, "w").resolve("quavelio/cutscenes/outro.json")));
        game.run("tick 2");
        assertTrue(game.run("look").contains("Page: \"Cutscene Editor\" drawn"));
        assertTrue(game.run("/cnpcext cutscene create outro").contains("Cutscene 'outro' already exists!"));
    }

    @Test
    void editorEventsChangeSaveAndPreview() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        String open = game.run("/cnpcext cutscene edit intro");
        game.run("tick 2");
        assertTrue(game.run("look").contains("Page: \"Cutscene Editor\""), open);
        // away puts the player at 5,80,5, so the added keyframe takes that position, its y 81.62
        // being 1.62 above the feet.
        game.run("script away");
        String added = game.run("page {\"ev\":[{\"n\":\"cs_addKeyframe\"}]}") + game.run("tick 3");
        // The new keyframe is appended at index 2, after intro's two.
        assertTrue(added.contains("_dispatchEvent('keyframeAdded',{\"index\":2,\"keyframe\":{\"x\":5.0,\"y\":81.62"), added);
        // Events in one message run in order: index 0 gets hold 7; moving 2 to 0 gives [new, old
        // 0, old 1]; deleting index 2 drops the keyframe at x 20; setCurrentPos then moves old 0,
        // now index 1, to x 5, leaving two keyframes.
        String moved = game.run("page {\"ev\":[{\"n\":\"cs_updateKeyframe\",\"d\":{\"index\":0,\"holdTicks\":7}},"
                + "{\"n\":\"cs_moveKeyframe\",\"d\":{\"from\":2,\"to\":0}},{\"n\":\"cs_deleteKeyframe\",\"d\":{\"index\":2}},"
                + "{\"n\":\"cs_setCurrentPos\",\"d\":{\"index\":1}},{\"n\":\"cs_save\"}]}") + game.run("tick 3");
        assertTrue(moved.contains("keyframeUpdated',{\"index\":1"), moved);
        assertTrue(moved.contains("Cutscene 'intro' saved! (2 keyframes)"), moved);
        String saved = Files.readString(Host.world(dir, "w").resolve("quavelio/cutscenes/intro.json"));
        assertTrue(saved.contains("\"holdTicks\": 7") && saved.contains("\"x\": 5.0") && !saved.contains("\"x\": 20.0"), saved);

        // saveAll replaces every keyframe and bars at once, then preview plays the result and
        // reports phase 0.
        String all = game.run("page {\"ev\":[{\"n\":\"cs_saveAll\",\"d\":{\"keyframes\":[{\"x\":3}],\"bars\":false}},{\"n\":\"cs_preview\"}]}")
                + game.run("tick 3");
        assertTrue(all.contains("_dispatchEvent('saved'") && all.contains("script: cutscene intro phase 0"), all);
        assertTrue(Files.readString(Host.world(dir, "w").resolve("quavelio/cutscenes/intro.json")).contains("\"bars\": false"));

        // "cl" closes the page, leaving no screen.
        game.run("page {\"cl\":true}");
        game.run("tick 3");
        assertTrue(game.run("look").contains("Screen: none"));
        String after = game.run("/cnpcext cutscene edit intro") + game.run("tick 3") + game.run("look");
        // Reopening the editor shows the keyframe list saveAll stored, x 3 now written as 3.0.
        assertTrue(after.contains("\"keyframes\":[{\"x\":3.0"), after);
    }

    @Test
    void listShowsKeyframesAndLength() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        assertTrue(game.run("/cnpcext cutscene list").contains("intro - 2 keyframes, 0.6s"));
    }

    @Test
    void playMovesCameraProtectsAndEndsAtLastKeyframe() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        // With no player named, play runs on the player who typed it.
        String play = game.run("/cnpcext cutscene play intro");
        assertTrue(play.contains("Playing cutscene 'intro' on Player") && play.contains("script: cutscene intro phase 0"), play);
        game.run("tick");
        String look = game.run("look");
        // One tick in, the camera sits on the first keyframe; HUD none and a 2-pixel black bar
        // across the 427-wide screen show hideHud and bars in effect.
        assertTrue(look.contains("Camera: 10.00 70.00 10.00 pitch 0.0 yaw 0.0, FOV 70.0, hand hidden"), look);
        assertTrue(look.contains("HUD: none") && look.contains("Drawn: fill 0,0-427,2 #FF000000"), look);
        // protect leaves the player invulnerable with speed 0 during play.
        assertTrue(game.run("script state").contains("invulnerable true speed 0\n"));

        // 20 ticks pass the 13-tick length, so the end phase -1 appears; intro's keepPosition true
        // leaves the player at the last keyframe's x of 20.
        String rest = game.run("tick 20");
        assertTrue(rest.contains("phase 1") && rest.contains("phase -1"), rest);
        assertTrue(game.run("script pos").contains("at 20 68.37"));
        // Once ended, invulnerability is off and speed is back at 0.1.
        assertTrue(game.run("script state").contains("invulnerable false speed 0.1"));
        look = game.run("look");
        assertTrue(look.contains("hand drawn") && look.contains("HUD: hotbar"), look);

        // An unknown name and a cutscene with no keyframes are both refused.
        assertTrue(game.run("/cnpcext cutscene play nope").contains("Cutscene 'nope' not found"));
        game.run("/cnpcext cutscene create empty");
        assertTrue(game.run("/cnpcext cutscene play empty Player").contains("has no keyframes"));
    }

    @Test
    void stopEndsPlaybackForPlayer() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        game.run("/cnpcext cutscene play intro Player");
        game.run("tick");
        // Stopping reports phase -1 and restores FOV and hand on the next tick.
        String stop = game.run("/cnpcext cutscene stop Player") + game.run("tick");
        assertTrue(stop.contains("Stopped cutscene for Player") && stop.contains("phase -1"), stop);
        assertTrue(game.run("look").contains("FOV 70.0, hand drawn"));
        // With no name the sender is targeted, and they are no longer in a cutscene.
        assertTrue(game.run("/cnpcext cutscene stop").contains("That player is not in a cutscene"));
    }

    @Test
    void deleteRemovesFile() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        assertTrue(game.run("/cnpcext cutscene delete intro").contains("Deleted cutscene: intro"));
        assertFalse(Files.exists(Host.world(dir, "w").resolve("quavelio/cutscenes/intro.json")));
        assertTrue(game.run("/cnpcext cutscene delete intro").contains("Cutscene 'intro' not found"));
    }

    @Test
    void playerLeavingMidCutsceneIsRestoredOnNextJoin() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        game.run("script away");
        game.run("/cnpcext cutscene play intro");
        // 12 ticks is still inside the 13-tick intro, so the player leaves during playback.
        game.run("tick 12");
        game.run("play elsewhere");
        game.run("play w");
        game.run("tick");
        // Rejoining restores the position held before play, 5,80,5, and invulnerability, then
        // removes the restore file named by Player's offline UUID.
        assertTrue(game.run("script pos").contains("at 5 80 5"));
        assertTrue(game.run("script state").contains("invulnerable false"));
        assertFalse(Files.exists(Host.world(dir, "w").resolve("quavelio/cutscene_restore/"
                + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()) + ".dat")));
    }

    @Test
    void scriptStartsPausesResumesAndStops() throws Exception {
        GameSession game = Host.inWorld(dir, "w");
        game.run("script start");
        game.run("tick 4");
        String look = game.run("look");
        assertTrue(look.contains("HUD: hotbar"), look);
        // At speed 2 the travel lasts 10 / 2 = 5 ticks after 1 tick of travel and 1 of hold; after
        // 4 ticks it is 3 of 5 in, so 16 lies three fifths from 10 to 20, with pitch 6 of 10 and
        // yaw 54 of 90.
        assertTrue(look.contains("Camera: 16.00 70.00 16.00 pitch 6.0 yaw 54.0"), look);
        assertTrue(game.run("script pause").contains("in cutscene true"));
        String paused = game.run("tick 30") + game.run("look");
        // While paused, 30 ticks pass without the end and the camera stays put.
        assertFalse(paused.contains("phase -1"), paused);
        assertTrue(paused.contains("Camera: 16.00 70.00 16.00"), paused);
        game.run("script resume");
        game.run("tick");
        // One tick after resume the camera is 4 of 5 in, at 18.
        assertTrue(game.run("look").contains("Camera: 18.00 70.00 18.00"), "resume goes on from where the camera stopped");
        assertFalse(game.run("tick").contains("phase -1"));
        String resumed = game.run("tick") + game.run("look");
        assertTrue(resumed.contains("phase -1") && resumed.contains("FOV 70.0, hand drawn"), "ends on the camera's last tick");
        assertTrue(game.run("script bob").contains("bob true"), "view bobbing is back after a pause and resume");
        // keepPosition false from the options overrides intro's true, so the player stays where
        // they began.
        assertTrue(game.run("script pos").contains("at 0.5 64 0.5"), "keepPosition false leaves the player");

        // stop ends a script-started cutscene at once; camera's zero-travel keyframe puts the
        // camera at 1,2,3 after one tick.
        game.run("script start");
        assertTrue(game.run("script stop").contains("in cutscene false"));
        game.run("script camera");
        game.run("tick");
        assertTrue(game.run("look").contains("Camera: 1.00 2.00 3.00"));
    }
}
