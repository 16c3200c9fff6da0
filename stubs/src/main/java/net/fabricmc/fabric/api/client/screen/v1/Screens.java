// Stand-in for Fabric API's Screens; not the real class.
package net.fabricmc.fabric.api.client.screen.v1;

import net.minecraft.class_339;
import net.minecraft.class_437;

import java.util.List;

public final class Screens {
    /** The screen's own, changeable button list. */
    public static List<class_339> getButtons(class_437 screen) { return screen.buttons(); }
}
