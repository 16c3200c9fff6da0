package com.quavelio.server;

/**
 * The event a script's htmlGuiEvent(e) receives: the page's event name and JSON data, with the
 * player, npc and API of the session that opened the page.
 */
public class HtmlGuiEventWrapper {

    public final Object player;
    public final Object npc;
    public final Object API;
    public final String eventName;
    public final String eventData;

    public HtmlGuiEventWrapper(Object player, Object npc, Object api, String eventName, String eventData) {
        this.player = player;
        this.npc = npc;
        this.API = api;
        this.eventName = eventName;
        this.eventData = eventData;
    }
}
