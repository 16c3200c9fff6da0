package com.quavelio.server.cutscene;

import java.util.UUID;

/**
 * One player's running cutscene: what CutsceneManager saved before it started and where playback
 * stands.
 */
public class CutsceneSession {

    public final UUID playerId;
    public final CutsceneData data;
    public final CutsceneOptions options;

    public double savedX, savedY, savedZ;
    public float savedPitch, savedYaw;
    public int savedGamemode;
    public boolean savedInvulnerable;

    public boolean paused = false;
    public int currentKeyframe = 0;
    public int ticksInSegment = 0;
    public boolean inHold = false;
    public boolean inFade = false;
    public int totalElapsed = 0;

    public CutsceneSession(UUID playerId, CutsceneData data, CutsceneOptions options) {
        this.playerId = playerId;
        this.data = data;
        this.options = options;
    }

    public boolean isFinished() {
        return currentKeyframe >= data.getKeyframes().size();
    }

    /**
     * True once playback has run twice as long as it normally can at this speed (CutsceneManager's
     * per-phase minimums included), plus ten seconds.
     */
    public boolean isTimedOut() {
        return totalElapsed > data.durationTicks(options.speed) * 2 + 200;
    }
}
