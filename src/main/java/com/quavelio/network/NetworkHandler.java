/*
 * Registers the mod's four server-to-client and two client-to-server payload types with Fabric and
 * wires each received payload to its handler. Every receiver passes its work to execute on the
 * server or client instance instead of handling it inline. PendingQueryManager,
 * ServerEventDispatcher, ClientQueryHandler, ClientActionHandler and CutsceneCamera are therefore
 * reached from scheduled tasks. sendToPlayer and sendToServer are thin wrappers around the Fabric
 * send calls.
 */
package com.quavelio.network;

import com.quavelio.QuaveLio;
import com.quavelio.client.CutsceneCamera;
import com.quavelio.server.PendingQueryManager;
import com.quavelio.server.ServerEventDispatcher;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public class NetworkHandler {

    public static void registerS2C() {
        PayloadTypeRegistry.playS2C().register(PacketClientQuery.TYPE, PacketClientQuery.CODEC);
        PayloadTypeRegistry.playS2C().register(PacketClientScriptAction.TYPE, PacketClientScriptAction.CODEC);
        PayloadTypeRegistry.playS2C().register(PacketCutsceneStart.TYPE, PacketCutsceneStart.CODEC);
        PayloadTypeRegistry.playS2C().register(PacketCutsceneStop.TYPE, PacketCutsceneStop.CODEC);
        QuaveLio.LOGGER.debug("Registered S2C payload types");
    }

    public static void registerC2S() {
        PayloadTypeRegistry.playC2S().register(PacketClientQueryResponse.TYPE, PacketClientQueryResponse.CODEC);
        PayloadTypeRegistry.playC2S().register(PacketClientEvent.TYPE, PacketClientEvent.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(PacketClientQueryResponse.TYPE, (packet, context) -> {
            // The sender is taken before scheduling and handed to completeQuery, so the response
            // can be tied to the player who sent it.
            class_3222 sender = context.player();
            context.player().field_13995.execute(() ->
                    PendingQueryManager.completeQuery(packet.queryId(), packet.responseData(), sender));
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketClientEvent.TYPE, (packet, context) -> {
            // The same pattern applies here: the sending player is captured first and passed with
            // the event type and data to ServerEventDispatcher.
            class_3222 sender = context.player();
            context.player().field_13995.execute(() ->
                    ServerEventDispatcher.dispatchClientEvent(sender, packet.eventType(), packet.data()));
        });

        QuaveLio.LOGGER.debug("Registered C2S payload types and server handlers");
    }

    public static void registerS2CHandlers() {
        // Outside a client environment the method returns before touching ClientPlayNetworking, so
        // callers need not check the side themselves.
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.CLIENT) return;

        ClientPlayNetworking.registerGlobalReceiver(PacketClientQuery.TYPE, (packet, context) -> {
            // Deferring through context.client().execute means the query handler reads options,
            // keybinds and screens inside a scheduled task rather than inline in the receiver.
            context.client().execute(() ->
                    ClientQueryHandler.handleQuery(packet.queryId(), packet.queryType(), packet.params()));
        });

        ClientPlayNetworking.registerGlobalReceiver(PacketClientScriptAction.TYPE, (packet, context) -> {
            context.client().execute(() ->
                    ClientActionHandler.handleAction(packet.actionType(), packet.data()));
        });

        ClientPlayNetworking.registerGlobalReceiver(PacketCutsceneStart.TYPE, (packet, context) -> {
            context.client().execute(() -> CutsceneCamera.handleStart(packet));
        });

        ClientPlayNetworking.registerGlobalReceiver(PacketCutsceneStop.TYPE, (packet, context) -> {
            context.client().execute(() -> CutsceneCamera.handleStop(packet));
        });

        QuaveLio.LOGGER.debug("Registered S2C client handlers");
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendToServer(class_8710 payload) {
        ClientPlayNetworking.send(payload);
    }
}
