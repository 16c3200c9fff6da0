// Stand-in for Minecraft's NbtElement (intermediary class_2520); not the real class.
// Holds the typed values a compound stores and writes them as SNBT text.
package net.minecraft;

import java.util.List;

public interface class_2520 {

    /** Text of this element: SNBT, but a string's bare text. */
    String method_10714();

    /** A typed number, string, byte array or list value. */
    record Value(Object value) implements class_2520 {
        @Override
        public String method_10714() { return value instanceof String s ? s : toString(); }

        /** SNBT text, a string's in quotes. */
        @Override
        public String toString() {
            Object v = value;
            if (v instanceof Byte b) return b + "b";
            if (v instanceof Short s) return s + "s";
            if (v instanceof Long l) return l + "L";
            if (v instanceof Float f) return f + "f";
            if (v instanceof Double d) return d + "d";
            if (v instanceof Integer i) return i.toString();
            if (v instanceof byte[] bytes) {
                StringBuilder sb = new StringBuilder("[B;");
                for (int i = 0; i < bytes.length; i++) sb.append(i > 0 ? "," : "").append(bytes[i]).append('B');
                return sb.append(']').toString();
            }
            if (v instanceof List<?> list) {
                StringBuilder sb = new StringBuilder("[");
                for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
                return sb.append(']').toString();
            }
            return quote(String.valueOf(v));
        }
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
