// Stand-in for Minecraft's TitleScreen (intermediary class_442); not the real class.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(class_2561.method_43470("Title Screen")); }
}
