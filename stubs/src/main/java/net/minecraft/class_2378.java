// Stand-in for Minecraft's Registry (intermediary class_2378); not the real class.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Entries by identifier, with a default for unknown identifiers. */
public class class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final class_2960 defaultId;

    public class_2378(String defaultId) { this.defaultId = class_2960.method_12829(defaultId); }

    public T register(String id, T value) {
        entries.put(class_2960.method_12829(id), value);
        return value;
    }

    public T method_10223(class_2960 id) { return entries.getOrDefault(id, entries.get(defaultId)); }

    public class_2960 method_10221(T value) {
        for (Map.Entry<class_2960, T> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return defaultId;
    }
}
