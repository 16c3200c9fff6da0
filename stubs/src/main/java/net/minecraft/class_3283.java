// Stand-in for Minecraft's ResourcePackManager (intermediary class_3283); not the real class.
package net.minecraft;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The enabled packs are the options' "resourcePacks" list, or the vanilla pack alone. */
public class class_3283 {
    private final List<class_3288> enabled = new ArrayList<>();

    public class_3283(class_315 options) {
        String packs = options.file.getOrDefault("resourcePacks", "[\"vanilla\"]");
        JsonParser.parseString(packs).getAsJsonArray().forEach(e -> enabled.add(new class_3288(e.getAsString())));
    }

    public Collection<class_3288> method_14444() { return enabled; }
}
