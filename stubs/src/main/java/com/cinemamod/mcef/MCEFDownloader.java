// Stand-in for MCEF's MCEFDownloader; not the real mod (no browser engine runs here).
// The checksum address is the "mcef.checksum.url" setting; by default a closed port on this machine.
package com.cinemamod.mcef;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MCEFDownloader {
    private final MCEFPlatform platform;

    public MCEFDownloader(MCEFPlatform platform) { this.platform = platform; }

    public String getJavaCefChecksumDownloadUrl() {
        return System.getProperty("mcef.checksum.url", "http://localhost:1/java-cef-" + platform.getNormalizedName() + ".tar.gz.sha256");
    }

    /** Fetches the JCEF checksum; false when it cannot be had. */
    public boolean downloadJavaCefChecksum() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(getJavaCefChecksumDownloadUrl()).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try (InputStream in = conn.getInputStream()) {
                MCEF.getLogger().info("JCEF checksum: {}", new String(in.readAllBytes()).trim());
            }
            return true;
        } catch (Exception e) {
            MCEF.getLogger().warn("Could not download the JCEF checksum: {}", e.toString());
            return false;
        }
    }
}
