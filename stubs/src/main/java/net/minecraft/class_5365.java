// Stand-in for Minecraft's GraphicsMode (intermediary class_5365); not the real class.
package net.minecraft;

public enum class_5365 {
    field_25427("fast"), field_25428("fancy"), field_25429("fabulous");

    private final String name;

    class_5365(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
