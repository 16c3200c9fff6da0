package com.quavelio.server.cutscene;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * How one playback runs. The field values are the global defaults; keepPosition and bars remember
 * whether a script's options gave them, so the cutscene's own settings fill in the rest.
 */
public class CutsceneOptions {

    public boolean protect = true;
    public boolean hideHud = true;
    public boolean bars = true;
    public boolean keepPosition = false;
    public float speed = 1.0f;

    private boolean barsGiven = false;
    private boolean keepPositionGiven = false;

    public static CutsceneOptions defaults() {
        return new CutsceneOptions();
    }

    /**
     * Reads protect, hideHud, bars, keepPosition and speed from a script's options JSON; null
     * means none were given.
     */
    public static CutsceneOptions fromJson(String json) {
        CutsceneOptions options = defaults();
        if (json == null) return options;
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        if (obj.has("protect")) options.protect = obj.get("protect").getAsBoolean();
        if (obj.has("hideHud")) options.hideHud = obj.get("hideHud").getAsBoolean();
        if (obj.has("speed")) options.speed = obj.get("speed").getAsFloat();
        if (obj.has("bars")) {
            options.bars = obj.get("bars").getAsBoolean();
            options.barsGiven = true;
        }
        if (obj.has("keepPosition")) {
            options.keepPosition = obj.get("keepPosition").getAsBoolean();
            options.keepPositionGiven = true;
        }
        return options;
    }

    /**
     * The cutscene's own keepPosition and bars apply where these options did not set them.
     */
    public void applyDataDefaults(CutsceneData data) {
        if (!keepPositionGiven) keepPosition = data.keepPosition;
        if (!barsGiven) bars = data.bars;
    }
}
