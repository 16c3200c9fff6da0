// Stand-in for Minecraft's NbtCompound (intermediary class_2487); not the real class.
// Typed values keyed by name, with the getters' defaults (0, "", empty) for missing keys.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class class_2487 implements class_2520 {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 element) { return entries.put(key, element); }
    public void method_10569(String key, int value) { entries.put(key, new Value(value)); }
    public void method_10582(String key, String value) { entries.put(key, new Value(value)); }
    public void method_10556(String key, boolean value) { entries.put(key, new Value((byte) (value ? 1 : 0))); }
    public void method_10548(String key, float value) { entries.put(key, new Value(value)); }
    public void method_10549(String key, double value) { entries.put(key, new Value(value)); }
    public void method_10570(String key, byte[] value) { entries.put(key, new Value(value)); }

    public class_2520 method_10580(String key) { return entries.get(key); }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    public boolean method_33133() { return entries.isEmpty(); }
    public Set<String> method_10541() { return entries.keySet(); }

    private Number number(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n : 0;
    }
    public int method_10550(String key) { return number(key).intValue(); }
    public float method_10583(String key) { return number(key).floatValue(); }
    public double method_10574(String key) { return number(key).doubleValue(); }
    public boolean method_10577(String key) { return number(key).byteValue() != 0; }
    public String method_10558(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof String s ? s : "";
    }
    public byte[] method_10547(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof byte[] b ? b : new byte[0];
    }
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String key = e.getKey();
            sb.append(SIMPLE_KEY.matcher(key).matches() ? key : class_2520.quote(key));
            sb.append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    @Override
    public String toString() { return method_10714(); }

    /**
     * Equality here compares the SNBT text, which follows insertion order, so two compounds
     * holding the same entries added in a different order are unequal. The game's compound
     * compares its entry maps, where order does not matter.
     */
    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && c.method_10714().equals(method_10714()); }

    @Override
    public int hashCode() { return method_10714().hashCode(); }
}
