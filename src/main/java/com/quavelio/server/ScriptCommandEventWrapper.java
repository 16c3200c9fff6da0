package com.quavelio.server;

/**
 * The event a script's customCommand(e) receives: the player, the command name and its arguments
 * as a JSON object text.
 */
public class ScriptCommandEventWrapper {

    public final Object player;
    public final String command;
    public final String argsJson;

    public ScriptCommandEventWrapper(Object iPlayer, String command, String argsJson) {
        this.player = iPlayer;
        this.command = command;
        this.argsJson = argsJson;
    }
}
