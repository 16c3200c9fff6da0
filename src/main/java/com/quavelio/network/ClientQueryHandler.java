/*
 * Answers a server query on the client. handleQuery fills one fresh compound tag with values
 * chosen by the query type and sends it back under the same queryId as a
 * PacketClientQueryResponse. A type that matches no case still gets a reply, with an empty tag.
 * Each gather method reads the client's options or state at the moment of the call and writes flat
 * key/value entries, so nothing is kept between queries.
 */
package com.quavelio.network;

import com.quavelio.QuaveLio;

import java.util.Collection;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2487;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3288;
import net.minecraft.class_3419;

@Environment(EnvType.CLIENT)
public class ClientQueryHandler {

    public static void handleQuery(UUID queryId, PacketClientQuery.QueryType queryType, class_2487 params) {
        class_2487 response = new class_2487();

        switch (queryType) {
            case VIDEO_SETTINGS -> gatherVideoSettings(response);
            case KEYBINDS -> gatherKeybinds(response);
            case SOUND_SETTINGS -> gatherSoundSettings(response);
            case PLAYER_STATE -> gatherPlayerState(response);
            case RESOURCE_PACKS -> gatherResourcePacks(response);
            case MOD_CONFIG -> gatherModConfig(response, params);
        }

        NetworkHandler.sendToServer(new PacketClientQueryResponse(queryId, response));
    }

    private static void gatherVideoSettings(class_2487 tag) {
        class_310 mc = class_310.method_1551();
        class_315 opt = mc.field_1690;
        tag.method_10569("fov", opt.method_41808().method_41753());
        tag.method_10569("renderDistance", opt.method_42503().method_41753());
        tag.method_10569("guiScale", opt.method_42474().method_41753());
        // The graphics mode value is stored as its toString text rather than as a number.
        tag.method_10582("graphicsMode", opt.method_42534().method_41753().toString());
        tag.method_10569("maxFps", opt.method_42524().method_41753());
        tag.method_10556("fullscreen", opt.method_42447().method_41753());
        tag.method_10556("vsync", opt.method_42433().method_41753());
    }

    private static void gatherKeybinds(class_2487 tag) {
        class_310 mc = class_310.method_1551();
        // Each key mapping yields two entries sharing its method_1431 name: key.<name> with the
        // display text of method_16007, and down.<name> with the boolean from method_1434.
        for (class_304 km : mc.field_1690.field_1839) {
            tag.method_10582("key." + km.method_1431(), km.method_16007().getString());
            tag.method_10556("down." + km.method_1431(), km.method_1434());
        }
    }

    private static void gatherSoundSettings(class_2487 tag) {
        class_310 mc = class_310.method_1551();
        class_315 opt = mc.field_1690;
        tag.method_10549("master", opt.method_1630(class_3419.field_15250));
        tag.method_10549("music", opt.method_1630(class_3419.field_15253));
        tag.method_10549("weather", opt.method_1630(class_3419.field_15252));
        tag.method_10549("blocks", opt.method_1630(class_3419.field_15245));
        tag.method_10549("hostile", opt.method_1630(class_3419.field_15251));
        tag.method_10549("neutral", opt.method_1630(class_3419.field_15254));
        tag.method_10549("players", opt.method_1630(class_3419.field_15248));
        tag.method_10549("ambient", opt.method_1630(class_3419.field_15256));
        tag.method_10549("voice", opt.method_1630(class_3419.field_15246));
    }

    private static void gatherPlayerState(class_2487 tag) {
        class_310 mc = class_310.method_1551();
        // Position and rotation are written only when field_1724 is non-null. A response can
        // therefore lack x, y, z, xRot and yRot while still carrying the window size and screen
        // name.
        if (mc.field_1724 != null) {
            tag.method_10548("xRot", mc.field_1724.method_36455());
            tag.method_10548("yRot", mc.field_1724.method_36454());
            tag.method_10549("x", mc.field_1724.method_23317());
            tag.method_10549("y", mc.field_1724.method_23318());
            tag.method_10549("z", mc.field_1724.method_23321());
        }
        tag.method_10569("screenWidth", mc.method_22683().method_4486());
        tag.method_10569("screenHeight", mc.method_22683().method_4502());
        // The simple class name of the open screen is reported, or the text none when field_1755
        // is null.
        String currentScreen = mc.field_1755 != null ? mc.field_1755.getClass().getSimpleName() : "none";
        tag.method_10582("currentScreen", currentScreen);
    }

    private static void gatherResourcePacks(class_2487 tag) {
        class_310 mc = class_310.method_1551();
        Collection<class_3288> packs = mc.method_1520().method_14444();
        // Packs are written as pack.0, pack.1 and so on in the collection's iteration order, and
        // the counter ends equal to the number written. For example, three packs give pack.0 to
        // pack.2 and packCount 3, so readers can loop from 0 to packCount minus one.
        int i = 0;
        for (class_3288 pack : packs) {
            tag.method_10582("pack." + i, pack.method_14463());
            i++;
        }
        tag.method_10569("packCount", i);
    }

    private static void gatherModConfig(class_2487 tag, class_2487 params) {
        String modId = params.method_10558("modId");
        tag.method_10582("modId", modId);
        tag.method_10582("status", "not_implemented");
        QuaveLio.LOGGER.warn("Mod config query for '{}' not yet implemented", modId);
    }
}
