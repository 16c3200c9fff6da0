package com.quavelio.server.cutscene;

import com.quavelio.QuaveLio;
import com.quavelio.network.NetworkHandler;
import com.quavelio.network.PacketCutsceneStart;
import com.quavelio.network.PacketCutsceneStop;
import com.quavelio.server.ClientBridgeAPI;
import com.quavelio.server.ScriptIntegration;
import com.quavelio.server.ServerEventDispatcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1934;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Tracks all active cutscene sessions and drives per-tick keyframe advancement.
 */
public class CutsceneManager {

    /**
     * There is at most one session per player UUID.
     */
    private static final Map<UUID, CutsceneSession> activeSessions = new ConcurrentHashMap<>();
    /**
     * The fixed id lets removeProtection find the same modifier that applyProtection added.
     */
    private static final class_2960 FREEZE_MODIFIER_ID =
            class_2960.method_60655("quavelio", "cutscene_freeze");

    /**
     * Start a cutscene for a player.
     */
    public static void play(class_3222 player, CutsceneData data, CutsceneOptions options) {
        UUID uuid = player.method_5667();

        // Stop any existing cutscene first
        if (activeSessions.containsKey(uuid)) {
            // A replaced cutscene gets no end event and no teleport to its last keyframe.
            stop(player, false);
        }

        CutsceneSession session = new CutsceneSession(uuid, data, options);
        session.savedX = player.method_23317();
        session.savedY = player.method_23318();
        session.savedZ = player.method_23321();
        session.savedPitch = player.method_36455();
        session.savedYaw = player.method_36454();
        // The game mode is only written to the restore file. Neither stop path changes or restores
        // it.
        session.savedGamemode = player.field_13974.method_14257().method_8379();
        session.savedInvulnerable = player.method_31549().field_7480;

        // The session is registered before the start event fires, so isInCutscene is already true
        // for its handlers.
        activeSessions.put(uuid, session);

        if (options.protect) {
            applyProtection(player);
        }

        if (options.hideHud) {
            ClientBridgeAPI bridge = ScriptIntegration.getBridge(player);
            if (bridge != null) bridge.hideHudElement("all");
        }

        // Send initial cinematic bars packet with speed and bar config
        NetworkHandler.sendToPlayer(player, new PacketCutsceneStart(data, options.speed, options.bars));

        // Fire cutsceneStart event (startPhase = 0)
        fireCutsceneEvent(player, data.getName(), 0);

        QuaveLio.LOGGER.info("[Cutscene] Started '{}' for {} ({} keyframes, {}x speed)",
            data.getName(), player.method_5477().getString(), data.getKeyframes().size(), options.speed);
    }

    /**
     * Stop a cutscene for a player, firing the end-phase event.
     */
    public static void stop(class_3222 player) {
        stop(player, true);
    }

    /**
     * Stop a cutscene for a player.
     * @param fireEndEvent If true, fires cutsceneEnd (endPhase = -1) event
     */
    public static void stop(class_3222 player, boolean fireEndEvent) {
        UUID uuid = player.method_5667();
        // The session is removed before any other step, so a second or re-entrant stop for the
        // same player returns here and does nothing.
        CutsceneSession session = activeSessions.remove(uuid);
        if (session == null) return;

        // Send stop packet to client
        NetworkHandler.sendToPlayer(player, new PacketCutsceneStop());

        if (session.options.protect) {
            removeProtection(player, session);
        }

        if (session.options.hideHud) {
            ClientBridgeAPI bridge = ScriptIntegration.getBridge(player);
            if (bridge != null) bridge.showHudElement("all");
        }

        // Fire cutsceneEnd event (endPhase = -1)
        if (fireEndEvent) {
            fireCutsceneEvent(player, session.data.getName(), -1);
        }

        QuaveLio.LOGGER.info("[Cutscene] Stopped '{}' for {}", session.data.getName(), player.method_5477().getString());
    }

    /**
     * Pause the active cutscene for a player.
     */
    public static void pause(class_3222 player) {
        CutsceneSession session = activeSessions.get(player.method_5667());
        if (session != null && !session.paused) {
            session.paused = true;
            NetworkHandler.sendToPlayer(player, new PacketCutsceneStop(true)); // pause mode
            QuaveLio.LOGGER.debug("[Cutscene] Paused for {}", player.method_5477().getString());
        }
    }

    /**
     * Resume a paused cutscene for a player.
     */
    public static void resume(class_3222 player) {
        CutsceneSession session = activeSessions.get(player.method_5667());
        if (session != null && session.paused) {
            session.paused = false;
            // Re-send start packet with current state so client can resume
            NetworkHandler.sendToPlayer(player, new PacketCutsceneStart(
                session.data, session.options.speed, session.options.bars,
                session.currentKeyframe, session.ticksInSegment, session.inHold));
            QuaveLio.LOGGER.debug("[Cutscene] Resumed for {}", player.method_5477().getString());
        }
    }

    /**
     * Check if a player is currently in a cutscene.
     */
    public static boolean isInCutscene(UUID uuid) {
        return activeSessions.containsKey(uuid);
    }

    /**
     * Check if a player is currently in a cutscene.
     */
    public static boolean isInCutscene(class_3222 player) {
        return activeSessions.containsKey(player.method_5667());
    }

    /**
     * Called once per server tick.
     */
    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, CutsceneSession>> it = activeSessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CutsceneSession> entry = it.next();
            CutsceneSession session = entry.getValue();

            // Paused sessions add nothing to totalElapsed, so the time they spend paused does not
            // move them toward the timeout.
            if (session.paused) continue;

            class_3222 player = server.method_3760().method_14602(session.playerId);
            // An offline player's session stays in the map without counting ticks until
            // onDisconnect removes it.
            if (player == null) continue;

            session.totalElapsed++;

            // Check timeout
            if (session.isTimedOut()) {
                QuaveLio.LOGGER.warn("[Cutscene] '{}' timed out for {}",
                    session.data.getName(), player.method_5477().getString());
                // The entry is removed before cleanup so that handlers run by the end event see no
                // active session, and a nested play or stop cannot meet this stale one. The map's
                // iterator allows this without a concurrent modification error.
                it.remove();
                stopCleanup(player, session);
                continue;
            }

            // Advance keyframe state
            advanceSession(session, player);

            // Both timeout and normal finish go through stopCleanup, which may teleport and always
            // fires the end event. A direct stop() does neither of those.
            if (session.isFinished()) {
                it.remove();
                stopCleanup(player, session);
            }
        }
    }

    private static void advanceSession(CutsceneSession session, class_3222 player) {
        List<CutsceneData.Keyframe> keyframes = session.data.getKeyframes();
        if (session.currentKeyframe >= keyframes.size()) return;

        CutsceneData.Keyframe kf = keyframes.get(session.currentKeyframe);
        // Counting happens before the check, so a segment of N ticks completes on the Nth call.
        session.ticksInSegment++;

        // Per-keyframe order is travel, then hold, then the next keyframe. A keyframe whose
        // transition is "fade" runs fade, then hold, and has no travel phase. Keyframe 0 always
        // starts with travel, because inFade is only set while advancing.
        if (session.inFade) {
            // Fade length is scaled by speed, with a minimum of 2 ticks. For example, fadeTicks 20
            // at speed 2 gives 10, and fadeTicks 3 at speed 4 rounds 0.75 to 1, which is raised to
            // 2.
            int fadeTicks = Math.max(2, Math.round(kf.fadeTicks / session.options.speed));
            if (session.ticksInSegment >= fadeTicks) {
                session.inFade = false;
                session.ticksInSegment = 0;
                session.inHold = true;
            }
        } else if (session.inHold) {
            // Hold length is divided by speed as on the client, like travel and fade; a result of
            // 0 ends the hold on its first tick.
            if (session.ticksInSegment >= holdTicks(kf, session)) {
                session.currentKeyframe++;
                session.ticksInSegment = 0;
                session.inHold = false;
                session.inFade = false;

                // Fire cutsceneKey event for the new keyframe
                if (session.currentKeyframe < keyframes.size()) {
                    // The phase is the new index, so it is always at least 1. Index 0 is covered
                    // by the start event (phase 0), and finishing the last keyframe fires only the
                    // end event.
                    fireCutsceneEvent(player, session.data.getName(), session.currentKeyframe);

                    // If the next keyframe's transition is "fade", enter the fade phase.
                    CutsceneData.Keyframe next = keyframes.get(session.currentKeyframe);
                    if ("fade".equals(next.transition)) {
                        session.inFade = true;
                    }
                }
            }
        } else {
            // Travel time is at least 1 tick. For example, travelTicks 40 at speed 1.5 gives
            // 26.67, which rounds to 27.
            int travelTime = Math.max(1, Math.round(kf.travelTicks / session.options.speed));
            if (session.ticksInSegment >= travelTime) {
                session.ticksInSegment = 0;
                session.inHold = true;
                // As on the client, a keyframe with no hold moves on in the tick it is reached.
                if (holdTicks(kf, session) == 0) advanceSession(session, player);
            }
        }
    }

    /** A keyframe's hold at the session's speed, rounded as the client rounds it, not below 0. */
    private static int holdTicks(CutsceneData.Keyframe kf, CutsceneSession session) {
        return Math.max(0, Math.round(kf.holdTicks / session.options.speed));
    }

    private static void stopCleanup(class_3222 player, CutsceneSession session) {
        // Teleport player to the last keyframe position for seamless transition
        teleportToLastKeyframe(player, session);
        NetworkHandler.sendToPlayer(player, new PacketCutsceneStop());
        if (session.options.protect) {
            removeProtection(player, session);
        }
        if (session.options.hideHud) {
            ClientBridgeAPI bridge = ScriptIntegration.getBridge(player);
            if (bridge != null) bridge.showHudElement("all");
        }
        // Fire cutsceneEnd event
        fireCutsceneEvent(player, session.data.getName(), -1);
    }

    /**
     * Teleport the player to the final keyframe's position/rotation so they
     * don't snap back to their pre-cutscene location after the camera stops.
     * Only teleports if the keepPosition option is true.
     */
    private static void teleportToLastKeyframe(class_3222 player, CutsceneSession session) {
        // With keepPosition off, the player stays wherever they are now. The saved position is not
        // applied here.
        if (!session.options.keepPosition) return;
        
        List<CutsceneData.Keyframe> keyframes = session.data.getKeyframes();
        if (keyframes.isEmpty()) return;
        
        CutsceneData.Keyframe last = keyframes.get(keyframes.size() - 1);
        
        // The rotation is set first, so the teleport carries it to the client. Keyframe Y is the
        // camera (eye) height, so subtract the eye height to place the feet.
        player.method_36457(last.pitch);
        player.method_36456(last.yaw);
        player.method_5859(last.x, last.y - player.method_18381(player.method_18376()), last.z);
        
        QuaveLio.LOGGER.debug("[Cutscene] Teleported {} to last keyframe ({}, {}, {})",
            player.method_5477().getString(), last.x, last.y, last.z);
    }

    private static void applyProtection(class_3222 player) {
        player.method_31549().field_7480 = true;
        player.method_7355();

        // Freeze movement via attribute modifier
        class_1324 moveSpeed = player.method_5996(class_5134.field_23719);
        if (moveSpeed != null) {
            // Removing the modifier first means the add never meets an existing modifier with the
            // same id, even if a previous freeze was left in place.
            moveSpeed.method_6200(FREEZE_MODIFIER_ID);
            moveSpeed.method_26835(new class_1322(
                FREEZE_MODIFIER_ID, -1.0, class_1322.class_1323.field_6331));
        }
    }

    private static void removeProtection(class_3222 player, CutsceneSession session) {
        // The saved value is restored rather than false, so a player who was invulnerable before
        // the cutscene stays invulnerable.
        player.method_31549().field_7480 = session.savedInvulnerable;
        player.method_7355();

        class_1324 moveSpeed = player.method_5996(class_5134.field_23719);
        if (moveSpeed != null) {
            moveSpeed.method_6200(FREEZE_MODIFIER_ID);
        }
    }

    /**
     * Called on player disconnect during an active cutscene.
     */
    public static void onDisconnect(UUID uuid, class_3222 player) {
        // On disconnect no stop packet and no end event are sent. The session is only saved to
        // disk and its protection removed.
        CutsceneSession session = activeSessions.remove(uuid);
        if (session == null) return;

        // Write emergency restore file
        try {
            class_2487 restore = new class_2487();
            restore.method_10549("x", session.savedX);
            restore.method_10549("y", session.savedY);
            restore.method_10549("z", session.savedZ);
            restore.method_10548("pitch", session.savedPitch);
            restore.method_10548("yaw", session.savedYaw);
            restore.method_10569("gamemode", session.savedGamemode);
            restore.method_10556("invulnerable", session.savedInvulnerable);

            Path restoreDir = getRestoreDir(player.field_13995);
            Files.createDirectories(restoreDir);
            // There is one file per player UUID, and a later disconnect overwrites it.
            Path restoreFile = restoreDir.resolve(uuid + ".dat");
            class_2507.method_10630(restore, restoreFile);

            QuaveLio.LOGGER.warn("[Cutscene] Player {} disconnected during '{}' — saved restore state",
                player.method_5477().getString(), session.data.getName());
        } catch (Exception e) {
            // Protection is still removed below even when the file could not be written.
            QuaveLio.LOGGER.error("[Cutscene] Failed to save restore state for {}: {}",
                player.method_5477().getString(), e.getMessage());
        }

        // Remove protection (attribute modifier cleanup)
        removeProtection(player, session);
    }

    /**
     * Called on player reconnect — restore position if emergency file exists.
     */
    public static void onReconnect(class_3222 player) {
        try {
            Path restoreDir = getRestoreDir(player.field_13995);
            Path restoreFile = restoreDir.resolve(player.method_5667() + ".dat");
            // No file means a normal join, so nothing is changed.
            if (!Files.exists(restoreFile)) return;

            class_2487 restore = class_2507.method_10633(restoreFile);
            if (restore == null) return;

            double x = restore.method_10574("x");
            double y = restore.method_10574("y");
            double z = restore.method_10574("z");
            float pitch = restore.method_10583("pitch");
            float yaw = restore.method_10583("yaw");
            int gamemode = restore.method_10550("gamemode");
            boolean invulnerable = restore.method_10577("invulnerable");

            // This is the pre-cutscene position, applied regardless of keepPosition.
            player.method_36457(pitch);
            player.method_36456(yaw);
            player.method_5859(x, y, z);
            player.method_7336(class_1934.method_8384(gamemode));
            player.method_31549().field_7480 = invulnerable;
            // If anything above throws, the file is not deleted and the restore is tried again on
            // the next reconnect.
            player.method_7355();

            // Delete restore file so it doesn't get applied again
            Files.deleteIfExists(restoreFile);

            QuaveLio.LOGGER.info("[Cutscene] Restored player {} from interrupted cutscene (pos={},{},{})",
                player.method_5477().getString(), x, y, z);
        } catch (Exception e) {
            QuaveLio.LOGGER.error("[Cutscene] Failed to restore player {}: {}",
                player.method_5477().getString(), e.getMessage());
        }
    }

    private static Path getRestoreDir(MinecraftServer server) {
        // The restore files live under the world save directory.
        return server.method_27050(class_5218.field_24188)
            .resolve("quavelio").resolve("cutscene_restore");
    }

    // ==================== Event Dispatch ====================

    /**
     * Dispatch a cutscene start, keyframe or end event.
     * @param player The player involved
     * @param cutsceneName The cutscene name
     * @param phase -1=end, 0=start, >0=keyframe index
     */
    private static void fireCutsceneEvent(class_3222 player, String cutsceneName, int phase) {
        try {
            // Handler failures are caught so they cannot abort the tick loop or leave stop and
            // cleanup half done.
            ServerEventDispatcher.dispatchCutsceneEvent(player, cutsceneName, phase);
        } catch (Exception e) {
            QuaveLio.LOGGER.error("[Cutscene] Failed to fire cutscene event phase {} for '{}': {}",
                phase, cutsceneName, e.getMessage());
        }
    }
}
