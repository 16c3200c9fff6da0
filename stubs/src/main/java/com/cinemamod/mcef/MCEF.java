// Stand-in for MCEF's MCEF; not the real mod (no browser engine runs here).
// Browsers print what they are asked to do; start() plays the part of MCEF finishing its own start.
package com.cinemamod.mcef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class MCEF {
    private static final Logger LOGGER = LoggerFactory.getLogger("MCEF");
    private static final List<Consumer<Boolean>> scheduled = new ArrayList<>();
    static final List<MCEFBrowser> browsers = new CopyOnWriteArrayList<>();
    private static final MCEFApp app = new MCEFApp();
    private static final MCEFClient client = new MCEFClient();
    private static boolean initialized;

    public static boolean isInitialized() { return initialized; }

    public static void scheduleForInit(Consumer<Boolean> task) {
        if (initialized) task.accept(true);
        else scheduled.add(task);
    }

    public static MCEFBrowser createBrowser(String url, boolean transparent) { return createBrowser(url, transparent, 0, 0); }

    public static MCEFBrowser createBrowser(String url, boolean transparent, int width, int height) {
        if (!initialized) throw new IllegalStateException("MCEF is not initialized");
        MCEFBrowser browser = new MCEFBrowser(url, width, height);
        browsers.add(browser);
        return browser;
    }

    public static MCEFApp getApp() { return app; }

    public static MCEFClient getClient() { return client; }

    public static Logger getLogger() { return LOGGER; }

    /** Browsers not yet closed, oldest first. */
    public static List<MCEFBrowser> getOpenBrowsers() { return browsers; }

    /**
     * MCEF's own start: the JCEF checksum step (libraries in the folder, set as "mcef.libraries.path"), then
     * every callback scheduled for init runs with success.
     */
    public static void start(Path librariesPath) {
        System.setProperty("mcef.libraries.path", librariesPath.toAbsolutePath().toString());
        if (!new MCEFDownloader(MCEFPlatform.getPlatform()).downloadJavaCefChecksum()) {
            LOGGER.warn("JCEF checksum could not be fetched; the JCEF libraries would be downloaded again");
        }
        initialized = true;
        LOGGER.info("MCEF initialized");
        scheduled.forEach(task -> task.accept(true));
        scheduled.clear();
    }
}
