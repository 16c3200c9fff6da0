// Stand-in for Minecraft's PlayerManager (intermediary class_3324); not the real class.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public class_3222 method_14566(String name) {
        // Names match case-sensitively here, while Minecraft ignores case.
        for (class_3222 p : players) if (p.method_5477().getString().equals(name)) return p;
        return null;
    }

    public List<class_3222> method_14571() { return players; }
}
