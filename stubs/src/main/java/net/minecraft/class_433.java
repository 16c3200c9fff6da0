// Stand-in for Minecraft's GameMenuScreen (intermediary class_433); not the real class.
package net.minecraft;

/** The pause menu: Back to Game, and Disconnect, which leaves the world for the title screen. */
public class class_433 extends class_437 {
    public class_433(boolean showMenu) { super(class_2561.method_43470("Game Menu")); }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 102;
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> field_22787.method_1507(null))
                .method_46434(x, field_22790 / 4 + 8, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Disconnect"), b -> {
            field_22787.disconnect();
            field_22787.method_1507(new class_442());
        }).method_46434(x, field_22790 / 4 + 104, 204, 20).method_46431());
    }
}
