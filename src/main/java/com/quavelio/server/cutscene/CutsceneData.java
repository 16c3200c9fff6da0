package com.quavelio.server.cutscene;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named cutscene: its keyframes and its own playback settings. The keyframe list is the live
 * one the editor changes in place.
 */
public class CutsceneData {

    private final String name;
    private final List<Keyframe> keyframes = new ArrayList<>();
    public boolean keepPosition = false;
    public boolean bars = true;

    public CutsceneData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Keyframe> getKeyframes() {
        return keyframes;
    }

    /**
     * The whole cutscene as saved: name, settings and the keyframe array the editor receives.
     */
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("name", name);
        obj.addProperty("keepPosition", keepPosition);
        obj.addProperty("bars", bars);
        JsonArray array = new JsonArray();
        for (Keyframe kf : keyframes) array.add(kf.toJson());
        obj.add("keyframes", array);
        return obj;
    }

    /**
     * Length in ticks as CutsceneManager plays it at speed 1: each keyframe's travel (or fade, for
     * a "fade" keyframe after the first) and hold, every phase lasting at least its minimum.
     */
    public int totalDurationTicks() {
        return (int) durationTicks(1.0f);
    }

    /**
     * Ticks CutsceneManager takes at the given speed: travel, fade and hold are divided by the
     * speed.
     */
    long durationTicks(float speed) {
        long total = 0;
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe kf = keyframes.get(i);
            boolean fade = i > 0 && "fade".equals(kf.transition);
            total += fade
                    ? Math.max(2, Math.round(kf.fadeTicks / speed))
                    : Math.max(1, Math.round(kf.travelTicks / speed));
            // A hold takes at least one tick after a fade; after travel, a hold of 0 takes none.
            total += Math.max(fade ? 1 : 0, Math.round(kf.holdTicks / speed));
        }
        return total;
    }

    /**
     * One camera stop. A new keyframe carries the values cs_addKeyframe gives a later keyframe.
     */
    public static class Keyframe {
        public double x, y, z;
        public float pitch, yaw;
        public int travelTicks = 60;
        public int holdTicks = 0;
        public int fadeTicks = 20;
        public String transition = "travel";
        public String easing = "smoothstep";

        public Keyframe() {
        }

        public JsonObject toJson() {
            JsonObject obj = new JsonObject();
            obj.addProperty("x", x);
            obj.addProperty("y", y);
            obj.addProperty("z", z);
            obj.addProperty("pitch", pitch);
            obj.addProperty("yaw", yaw);
            obj.addProperty("travelTicks", travelTicks);
            obj.addProperty("holdTicks", holdTicks);
            obj.addProperty("transition", transition);
            obj.addProperty("fadeTicks", fadeTicks);
            obj.addProperty("easing", easing);
            return obj;
        }

        /**
         * Reads the keys toJson writes; an absent or null key keeps the new keyframe's value.
         */
        public static Keyframe fromJson(JsonObject obj) {
            Keyframe kf = new Keyframe();
            if (has(obj, "x")) kf.x = obj.get("x").getAsDouble();
            if (has(obj, "y")) kf.y = obj.get("y").getAsDouble();
            if (has(obj, "z")) kf.z = obj.get("z").getAsDouble();
            if (has(obj, "pitch")) kf.pitch = obj.get("pitch").getAsFloat();
            if (has(obj, "yaw")) kf.yaw = obj.get("yaw").getAsFloat();
            if (has(obj, "travelTicks")) kf.travelTicks = obj.get("travelTicks").getAsInt();
            if (has(obj, "holdTicks")) kf.holdTicks = obj.get("holdTicks").getAsInt();
            if (has(obj, "transition")) kf.transition = obj.get("transition").getAsString();
            if (has(obj, "fadeTicks")) kf.fadeTicks = obj.get("fadeTicks").getAsInt();
            if (has(obj, "easing")) kf.easing = obj.get("easing").getAsString();
            return kf;
        }

        private static boolean has(JsonObject obj, String key) {
            return obj.has(key) && !obj.get(key).isJsonNull();
        }
    }
}
