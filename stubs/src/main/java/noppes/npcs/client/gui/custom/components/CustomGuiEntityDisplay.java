// Stand-in for CustomNPCs' CustomGuiEntityDisplay; a small working replacement on Nashorn, not the real mod.
package noppes.npcs.client.gui.custom.components;

import net.minecraft.class_1297;
import net.minecraft.class_332;

/** Draws nothing; notes the entity drawn. */
public class CustomGuiEntityDisplay {
    public static void drawEntity(class_332 graphics, class_1297 entity, int x, int y, float scale, int rotation,
                                  int mouseX, int mouseY, int left, int top, boolean followCursor) {
        graphics.drawn.add("entity " + entity.method_5864().method_35050() + " at " + left + "," + top);
    }
}
