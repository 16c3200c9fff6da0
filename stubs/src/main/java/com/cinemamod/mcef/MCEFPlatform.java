// Stand-in for MCEF's MCEFPlatform; not the real mod (no browser engine runs here).
package com.cinemamod.mcef;

public class MCEFPlatform {
    private final String normalizedName;

    private MCEFPlatform(String normalizedName) { this.normalizedName = normalizedName; }

    public static MCEFPlatform getPlatform() {
        String arch = System.getProperty("os.arch").contains("aarch64") ? "arm64" : "amd64";
        return new MCEFPlatform("linux_" + arch);
    }

    public String getNormalizedName() { return normalizedName; }
}
