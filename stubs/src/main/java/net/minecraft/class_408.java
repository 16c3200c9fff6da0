// Stand-in for Minecraft's ChatScreen (intermediary class_408); not the real class.
package net.minecraft;

public class class_408 extends class_437 {
    public class_408(String text) { super(class_2561.method_43470("Chat")); }
}
