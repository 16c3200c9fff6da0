// Stand-in for Minecraft's NbtIo (intermediary class_2507); not the real class.
// Files hold the compound as SNBT text, so a write and a read give the same compound back.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_2507 {
    public static void method_10630(class_2487 compound, Path path) throws IOException {
        Files.writeString(path, compound.method_10714(), StandardCharsets.UTF_8);
    }

    public static class_2487 method_10633(Path path) throws IOException {
        if (!Files.exists(path)) return null;
        try {
            return class_2522.method_10718(Files.readString(path, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("Bad NBT file " + path + ": " + e.getMessage(), e);
        }
    }
}
