// Stand-in for MCEF's MIMEUtil; not the real mod (no browser engine runs here).
package com.cinemamod.mcef;

import java.util.Map;

public class MIMEUtil {
    private static final Map<String, String> TYPES = Map.ofEntries(
        Map.entry("html", "text/html"), Map.entry("htm", "text/html"), Map.entry("css", "text/css"),
        Map.entry("js", "text/javascript"), Map.entry("json", "application/json"), Map.entry("txt", "text/plain"),
        Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"),
        Map.entry("gif", "image/gif"), Map.entry("svg", "image/svg+xml"), Map.entry("webp", "image/webp"),
        Map.entry("ogg", "audio/ogg"), Map.entry("mp3", "audio/mpeg"), Map.entry("wav", "audio/wav"),
        Map.entry("woff", "font/woff"), Map.entry("woff2", "font/woff2"), Map.entry("ttf", "font/ttf"));

    /**
     * Knows only these eighteen extensions, fewer than MCEF's own table; any other extension gives
     * null here.
     */
    public static String mimeFromExtension(String extension) { return TYPES.get(extension.toLowerCase()); }
}
