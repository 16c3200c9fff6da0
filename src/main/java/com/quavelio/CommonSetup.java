package com.quavelio;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public class CommonSetup {

    /**
     * Creates the config folder structure.
     * Safe to call multiple times — only creates missing directories.
     */
    public static void createConfigFolders() {
        // createDirectories does nothing for existing folders. Any failure is logged once and
        // skips every folder not yet created, without rethrowing.
        try {
            Path configRoot = FabricLoader.getInstance().getConfigDir().resolve("quavelio");

            // Global script folder
            Files.createDirectories(configRoot.resolve("global_scripts"));

            // Global CNPC content folder and its subfolders
            Path cnpcDir = configRoot.resolve("global_cnpc");
            for (String folder : Set.of("clones", "dialogs", "linkednpcs", "quests")) {
                Files.createDirectories(cnpcDir.resolve(folder));
            }

            // Gives config/quavelio/global_cnpc/quavelio alongside the four folders above.
            Files.createDirectories(cnpcDir.resolve("quavelio"));

            QuaveLio.LOGGER.info("Config folder ready: config/quavelio/");
        } catch (Exception e) {
            QuaveLio.LOGGER.error("Could not create config folders: {}", e.getMessage());
        }
    }
}
