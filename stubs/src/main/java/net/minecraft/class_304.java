// Stand-in for Minecraft's KeyBinding (intermediary class_304); not the real class.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    final int code;
    private final String keyName;
    boolean pressed;

    public class_304(String translationKey, int code, String keyName) {
        this.translationKey = translationKey;
        this.code = code;
        this.keyName = keyName;
    }

    public String method_1431() { return translationKey; }
    /**
     * Constructor's fixed name; Minecraft's follows the key bound now.
     */
    public class_2561 method_16007() { return class_2561.method_43470(keyName); }
    public boolean method_1434() { return pressed; }
}
