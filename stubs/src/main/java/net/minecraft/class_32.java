// Stand-in for Minecraft's LevelStorage (intermediary class_32); not the real class.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

/** The saves folder: every folder in it is a world. */
public class class_32 {
    private final Path savesDir;

    public class_32(Path savesDir) { this.savesDir = savesDir; }

    public Path getSavesDirectory() { return savesDir; }

    public class_5143 method_235() throws IOException {
        List<Path> worlds = new ArrayList<>();
        if (Files.isDirectory(savesDir)) {
            try (Stream<Path> list = Files.list(savesDir)) {
                list.filter(Files::isDirectory).sorted().forEach(worlds::add);
            }
        }
        return new class_5143(worlds);
    }

    public CompletableFuture<List<class_34>> method_43417(class_5143 levels) {
        // Summaries carry only the folder name and are ready at once; Minecraft reads each
        // level.dat in the background.
        return CompletableFuture.completedFuture(levels.worlds().stream().map(p -> new class_34(p.getFileName().toString())).toList());
    }

    public record class_5143(List<Path> worlds) {}
}
