/*
 * Payload on quavelio:client_script_action that pairs an ActionType with an NBT compound whose
 * keys depend on the action. encode writes the enum and then the compound, decode reads them back
 * in the same order, and method_56479 returns TYPE.
 */
package com.quavelio.network;

import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Payload: Server sends a client-side action from a script (e.g., open HTML GUI).
 */
public record PacketClientScriptAction(ActionType actionType, class_2487 data) implements class_8710 {
    public static final class_8710.class_9154<PacketClientScriptAction> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("quavelio", "client_script_action"));

    public static final class_9139<class_2540, PacketClientScriptAction> CODEC = class_8710.method_56484(
        (packet, buf) -> packet.encode(buf),
        buf -> decode(buf)
    );

    /**
     * The receiver decodes the action by ActionType.class, so both sides must have the same list
     * of constants.
     */
    public enum ActionType {
        OPEN_HTML_GUI, CLOSE_HTML_GUI, SEND_TO_BROWSER, RUN_CLIENT_SCRIPT, SEND_TO_CLIENT,
        OPEN_OVERLAY, UPDATE_OVERLAY, CLOSE_OVERLAY, HIDE_OVERLAY, SHOW_OVERLAY,
        SET_OVERLAY_INTERACTIVE, CLOSE_ALL_OVERLAYS,
        HIDE_HUD_ELEMENT, SHOW_HUD_ELEMENT, SYNC_SCRIPTS_PATH, SET_GUI_ESCAPABLE
    }

    private void encode(class_2540 buf) {
        buf.method_10817(actionType);
        buf.method_10794(data);
    }

    private static PacketClientScriptAction decode(class_2540 buf) {
        ActionType type = buf.method_10818(ActionType.class);
        var tag = buf.method_10798();
        // An absent compound is replaced with an empty one, so data is non-null after decode, even
        // for actions that send no fields.
        class_2487 nbt = tag != null ? tag : new class_2487();
        return new PacketClientScriptAction(type, nbt);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
