// Stand-in for Minecraft's Text (intermediary class_2561); not the real class.
package net.minecraft;

public interface class_2561 {
    String getString();

    static class_2561 method_43470(String text) { return new Literal(text); }

    static class_2561 method_43473() { return new Literal(""); }

    record Literal(String getString) implements class_2561 {
        @Override
        public String toString() { return getString; }
    }
}
