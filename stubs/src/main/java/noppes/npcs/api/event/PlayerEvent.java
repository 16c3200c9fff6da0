// Stand-in for CustomNPCs' PlayerEvent; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.api.event;

import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IPlayer;

public class PlayerEvent {
    public final IPlayer<?> player;
    public final NpcAPI API = NpcAPI.Instance();

    public PlayerEvent(IPlayer<?> player) { this.player = player; }

    public static class CustomEvent extends PlayerEvent {
        public final int id;
        public final Object[] parameters;

        public CustomEvent(IPlayer<?> player, int id, Object... parameters) {
            super(player);
            this.id = id;
            this.parameters = parameters;
        }
    }
}
