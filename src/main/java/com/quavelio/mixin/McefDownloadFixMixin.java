/*
 * Runs before MCEFDownloader fetches the JCEF checksum and probes the checksum URL with a short
 * HEAD request. If the probe throws, the method is made to return true without running. The probe
 * only happens when the platform folder under the mcef.libraries.path system property exists and
 * lists at least one entry. Otherwise the original method runs unchanged.
 */
package com.quavelio.mixin;

import com.cinemamod.mcef.MCEF;
import com.cinemamod.mcef.MCEFDownloader;
import com.cinemamod.mcef.MCEFPlatform;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MCEFDownloader.class, remap = false)
public class McefDownloadFixMixin {

    @Shadow @Final private MCEFPlatform platform;

    @Inject(method = "downloadJavaCefChecksum", at = @At("HEAD"), cancellable = true)
    private void cnpcext$skipChecksumIfOffline(CallbackInfoReturnable<Boolean> cir) {
        // Only skip if platform libraries already exist (JCEF was previously downloaded)
        File mcefLibrariesPath = new File(System.getProperty("mcef.libraries.path"));
        File platformDir = new File(mcefLibrariesPath, this.platform.getNormalizedName());
        // Returning without setting a value leaves the original method to run, so with nothing
        // cached the normal download proceeds.
        if (!platformDir.exists() || !platformDir.isDirectory()) return;
        String[] files = platformDir.list();
        if (files == null || files.length == 0) return;

        try {
            String checksumUrl = ((MCEFDownloader)(Object)this).getJavaCefChecksumDownloadUrl();
            HttpURLConnection conn = (HttpURLConnection) new URL(checksumUrl).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestMethod("HEAD");
            // Any HTTP status, including an error code, counts as reachable. Only an exception,
            // such as a failure to connect or read within 3000 ms, leads to the skip.
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            MCEF.getLogger().info("[QuaveLio] Network unreachable, skipping MCEF checksum — using cached libraries");
            // Setting a return value on this cancellable callback ends the original method with
            // true.
            cir.setReturnValue(true);
        }
    }
}
