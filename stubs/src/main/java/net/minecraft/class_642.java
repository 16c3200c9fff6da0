// Stand-in for Minecraft's ServerInfo (intermediary class_642); not the real class.
package net.minecraft;

public class class_642 {
    public class_642(String name, String address, class_8678 type) {}

    public enum class_8678 { field_45611, field_45612, field_45613 }
}
