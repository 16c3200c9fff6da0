/*
 * Serves files from a scripts root to the embedded browser under the cnpc scheme. The root is
 * static and volatile, shared by every handler and by ClientScriptContext. Each instance handles
 * one request URL. processRequest maps the URL to a file, opens it and picks a MIME type. CEF then
 * calls getResponseHeaders, and then readResponse until it returns false. cancel closes the stream
 * if the request is dropped.
 */
package com.quavelio.client;

import com.cinemamod.mcef.MIMEUtil;
import com.quavelio.QuaveLio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.cef.callback.CefCallback;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/**
 * Serves files below the configured scripts root under the cnpc:// URL scheme.
 */
@Environment(EnvType.CLIENT)
public class CnpcSchemeHandler implements CefResourceHandler {

    private static final String SCHEME = "cnpc";

    /**
     * It is volatile so that a root set by setScriptsRoot is seen by threads serving requests.
     */
    private static volatile Path scriptsRoot = null;

    /**
     * Per-request state, filled in by processRequest and read by the later callbacks.
     */
    private String contentType = null;
    private InputStream inputStream = null;
    private long contentLength = -1L;
    private final String requestUrl;

    public CnpcSchemeHandler(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public static void setScriptsRoot(Path path) {
        scriptsRoot = path;
        QuaveLio.LOGGER.info("cnpc:// scheme serving from: {}", path);
    }

    public static Path getScriptsRoot() {
        return scriptsRoot;
    }

    public static void clearScriptsRoot() {
        // After clearing, every request is cancelled and openHtmlGui refuses to open pages until a
        // new root is set.
        scriptsRoot = null;
    }

    public static String getScheme() {
        return SCHEME;
    }

    @Override
    public boolean processRequest(CefRequest cefRequest, CefCallback cefCallback) {
        if (scriptsRoot == null) {
            QuaveLio.LOGGER.debug("cnpc:// request but no scriptsRoot set: {}", requestUrl);
            cefCallback.cancel();
            return false;
        }

        // Extract path after cnpc:// prefix
        String path = requestUrl;
        if (path.startsWith("cnpc://")) {
            path = path.substring("cnpc://".length());
        } else if (path.startsWith("cnpc:")) {
            path = path.substring("cnpc:".length());
        }
        // Strip leading slashes
        while (path.startsWith("/")) {
            path = path.substring(1);
        }

        // Prevent path traversal
        if (path.contains("..") || path.contains("\\") || path.isEmpty()) {
            QuaveLio.LOGGER.warn("cnpc:// blocked path traversal attempt: {}", requestUrl);
            cefCallback.cancel();
            return false;
        }

        Path resolved = scriptsRoot.resolve(path).normalize();
        // A second guard checks the normalized result, not just the text.
        if (!resolved.startsWith(scriptsRoot)) {
            QuaveLio.LOGGER.warn("cnpc:// path escaped scripts root: {}", requestUrl);
            cefCallback.cancel();
            return false;
        }

        // Directories and missing files both cancel the request.
        if (!Files.exists(resolved) || !Files.isRegularFile(resolved)) {
            QuaveLio.LOGGER.debug("cnpc:// file not found: {}", resolved);
            cefCallback.cancel();
            return false;
        }

        try {
            inputStream = Files.newInputStream(resolved);
            contentLength = Files.size(resolved);
        } catch (IOException e) {
            QuaveLio.LOGGER.warn("cnpc:// failed to open: {}", resolved, e);
            cefCallback.cancel();
            return false;
        }

        // Determine MIME type from extension
        contentType = null;
        int dotPos = path.lastIndexOf('.');
        // An extension exists only if a dot is present and not last. For example, "app.js" gives
        // "js", while "README" or "file." leave contentType null, so no MIME header is set.
        if (dotPos >= 0 && dotPos < path.length() - 1) {
            String ext = path.substring(dotPos + 1);
            contentType = MIMEUtil.mimeFromExtension(ext);
        }

        // Continue tells CEF that headers can now be requested.
        cefCallback.Continue();
        return true;
    }

    @Override
    public void getResponseHeaders(CefResponse cefResponse, IntRef responseLength, StringRef redirectUrl) {
        if (contentType != null) {
            cefResponse.setMimeType(contentType);
        }
        cefResponse.setStatus(200);
        cefResponse.setStatusText("OK");
        // The length falls back to 0 for an empty file or one larger than Integer.MAX_VALUE, for
        // example 3000000000 bytes.
        responseLength.set(contentLength > 0 && contentLength <= Integer.MAX_VALUE
            ? (int) contentLength : 0);
    }

    @Override
    public boolean readResponse(byte[] output, int bytesToRead, IntRef bytesRead, CefCallback cefCallback) {
        try {
            int read = inputStream.read(output, 0, bytesToRead);
            // read returns -1 at end of stream, which closes the stream and ends the response.
            if (read <= 0) {
                inputStream.close();
                bytesRead.set(0);
                return false;
            }
            bytesRead.set(read);
            return true;
        } catch (IOException e) {
            QuaveLio.LOGGER.warn("cnpc:// read error", e);
            try { inputStream.close(); } catch (IOException ignored) {}
            bytesRead.set(0);
            return false;
        }
    }

    @Override
    public void cancel() {
        // The null check covers a cancel that arrives before processRequest opened a stream.
        if (inputStream != null) {
            try { inputStream.close(); } catch (IOException ignored) {}
            inputStream = null;
        }
    }
}
