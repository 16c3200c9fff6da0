// Stand-in for MCEF's MCEFBrowser; not the real mod (no browser engine runs here).
// It prints the page it loads (data URLs decoded), each script and input it gets, resize and close;
// after loading and after a resize it paints a blank frame through onPaint. The page speaks only
// through console(...) and fetch(...), which the stand-in host drives.
package com.cinemamod.mcef;

import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.callback.CefCallback;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MCEFBrowser implements CefBrowser {
    private static int nextTextureId = 1;
    private final String url;
    private final MCEFRenderer renderer = new MCEFRenderer();
    private int width, height;

    MCEFBrowser(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
        System.out.println("[MCEF] Browser loads " + (url.startsWith("data:") ? "page:\n" + getPage() : url));
        paint();
    }

    /** The page's HTML (data URLs decoded), or the URL itself. */
    public String getPage() {
        if (!url.startsWith("data:")) return url;
        String data = url.substring(url.indexOf(',') + 1);
        return url.substring(0, url.indexOf(',')).endsWith(";base64")
                ? new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)
                : URLDecoder.decode(data, StandardCharsets.UTF_8);
    }

    /** The page's title, or its first characters. */
    public String getTitle() {
        Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(getPage());
        return m.find() ? m.group(1).trim() : getPage().substring(0, Math.min(40, getPage().length())).replace('\n', ' ');
    }

    public void setWindowlessFrameRate(int frameRate) {
        System.out.println("[MCEF] Browser frame rate " + frameRate);
    }

    public void useBrowserControls(boolean use) {}

    public void setFocus(boolean focus) {}

    public void setCursorChangeListener(MCEFCursorChangeListener listener) {}

    public MCEFRenderer getRenderer() { return renderer; }

    /**
     * Only stores and prints the new size; MCEF also resizes the browser itself.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        System.out.println("[MCEF] Browser resized to " + width + "x" + height);
        paint();
    }

    public void close() {
        MCEF.browsers.remove(this);
        System.out.println("[MCEF] Browser closed: " + getTitle());
    }

    @Override
    public void executeJavaScript(String code, String url, int line) {
        System.out.println("[MCEF] Page runs: " + code);
    }

    public void sendMousePress(int x, int y, int button) { input("mouse press " + button + " at " + x + "," + y); }
    public void sendMouseRelease(int x, int y, int button) { input("mouse release " + button + " at " + x + "," + y); }
    public void sendMouseMove(int x, int y) { input("mouse move to " + x + "," + y); }
    public void sendMouseWheel(int x, int y, double amount, int modifiers) { input("mouse wheel " + amount + " at " + x + "," + y); }
    public void sendKeyPress(int keyCode, long scanCode, int modifiers) { input("key press " + keyCode); }
    public void sendKeyRelease(int keyCode, long scanCode, int modifiers) { input("key release " + keyCode); }
    public void sendKeyTyped(char c, int modifiers) { input("key typed '" + c + "'"); }

    /**
     * Every send method ends here and only prints, whereas MCEF passes mouse and key events on to
     * the browser engine.
     */
    private void input(String what) {
        System.out.println("[MCEF] Page gets " + what);
    }

    /**
     * Only hands out a texture id on the first paint and ignores the pixels, whereas MCEF's
     * renderer uploads each frame into its texture.
     */
    public void onPaint(CefBrowser browser, boolean popup, Rectangle[] dirtyRects, ByteBuffer buffer, int width, int height) {
        if (renderer.textureId == 0) renderer.textureId = nextTextureId++;
    }

    private void paint() {
        onPaint(this, false, new Rectangle[]{new Rectangle(0, 0, width, height)}, ByteBuffer.allocate(0), width, height);
    }

    /** The page logs a console line, as its own scripts would. */
    public void console(String message) {
        for (CefDisplayHandler handler : MCEF.getClient().displayHandlers) {
            if (handler.onConsoleMessage(this, CefSettings.LogSeverity.LOGSEVERITY_INFO, message, url, 0)) return;
        }
    }

    /** The page requests a resource through the scheme handler registered for its scheme. */
    public String fetch(String resourceUrl) {
        String scheme = resourceUrl.substring(0, Math.max(0, resourceUrl.indexOf(':')));
        CefSchemeHandlerFactory factory = MCEF.getApp().getHandle().schemeFactory(scheme);
        String result;
        if (factory == null) {
            result = "no handler for scheme '" + scheme + "'";
        } else {
            CefRequest request = new CefRequest(resourceUrl);
            CefResourceHandler handler = factory.create(this, null, scheme, request);
            CefCallback callback = new CefCallback() {
                @Override public void Continue() {}
                @Override public void cancel() {}
            };
            if (!handler.processRequest(request, callback)) {
                result = "cancelled";
            } else {
                CefResponse response = new CefResponse();
                IntRef length = new IntRef();
                handler.getResponseHeaders(response, length, new StringRef());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                IntRef read = new IntRef();
                while (handler.readResponse(chunk, chunk.length, read, callback)) body.write(chunk, 0, read.get());
                result = response.getStatus() + " " + response.getMimeType() + " " + body.size() + " bytes";
            }
        }
        System.out.println("[MCEF] Fetch " + resourceUrl + " -> " + result);
        return result;
    }
}
